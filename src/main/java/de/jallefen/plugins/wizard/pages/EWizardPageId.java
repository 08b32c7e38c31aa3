/*
 * Lists the wizard page ids and links each id to the class that implements its page.
 * AbstractWizardPage resolves a page's JSON "id" through valueOf, so each id string must match a
 * constant name here exactly.
 */
package de.jallefen.plugins.wizard.pages;

/**
 * Wizard page types
 */
public enum EWizardPageId {

    WELCOME(PageWelcomeWizard.class),

    DEVICE_DISCOVERY(PageDeviceDiscovery.class),

    AUTOMATIC_DEVICE_DISCOVERY(PageAutoDeviceDiscovery.class),

    MANUAL_DEVICE_DISCOVERY(PageManuDeviceDiscovery.class),

    SERIAL_PORT_SELECTION(PageSerialPortSelection.class),

    AUTOMATIC_DEVICE_DETECTION(PageAutomaticDeviceDetection.class),

    MANUAL_DEVICE_SELECTION(PageManualDeviceSelection.class),

    APN_SELECTION(PageApnSelection.class),

    CONFIGURATOR_SELECTION(PageConfigurator.class);

    /**
     * The class is fixed per constant and returned by getPageClass.
     */
    private final Class<? extends WizardPage> pageClass;

    EWizardPageId(final Class<? extends WizardPage> pPageClass) {
        this.pageClass = pPageClass;
    }

    /**
     * @return the class implementing this page
     */
    public Class<? extends WizardPage> getPageClass() {
        return this.pageClass;
    }
}
