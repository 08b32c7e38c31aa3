package de.jallefen.spring.config;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Erweiterung des Spring-PropertyOverrideConfigurer. Es wird nun auch eine Referenz auf ein
 * anderes Bean gesetzt/
 *
 */
public class PropertyOverrideConfigurer extends org.springframework.beans.factory.config.PropertyOverrideConfigurer {

    /** Logger */
    private Logger mLogger = LoggerFactory.getLogger(getClass());
    
    /** Marker fuer die Referenz auf ein anderes Bean. */
    private static final String BEAN_REFERENCE_PREFIX = "bean-ref:";
    
    /** Marker fuer die Ermittlung des absoluten Pfades aus der Classpath. */
    private static final String CLASSPATH_REFERENCE_PREFIX = "cp-ref:";
    
    /**
     * Haengt an bestehendes Bean ein Property-Value und ersetzt dieses ggf. durch mit der 
     * uebergebenen Bean-Referenz ersetzt
     *
     * {@inheritDoc}
     */
    @Override
    protected void applyPropertyValue(
        ConfigurableListableBeanFactory pFactory, String pBeanName, String pProperty, String pValue) {

        // Values prefixed with "bean-ref:" become a reference to another bean, "cp-ref:" values
        // become a classpath path; all others are passed to Spring unchanged.
        if (pValue.startsWith(BEAN_REFERENCE_PREFIX)) {
            // Referenz auf ein anderes Bean
            String tReferencedBean = pValue.substring(BEAN_REFERENCE_PREFIX.length());
            this.applyBeanReferencePropertyValue(pFactory, pBeanName, pProperty, tReferencedBean);
        } else if (pValue.startsWith(CLASSPATH_REFERENCE_PREFIX)) {
            // OS-spezifischen Pfad zum Verzeichnis bzw. zur Datei ermitteln
            String tClassPathEntry = this.determineFromClassPath(pValue.substring(CLASSPATH_REFERENCE_PREFIX.length()));
            super.applyPropertyValue(pFactory, pBeanName, pProperty, tClassPathEntry);
        } else {
            super.applyPropertyValue(pFactory, pBeanName, pProperty, pValue);
        }
    }

    /**
     * Ersetzt in einem fuehrenden Bean einen Wert durch ein referenziertes Bean.
     * 
     * @param pFactory servicefactory
     * @param pBeanName verwendetes Bean
     * @param pProperty zu setzende Property
     * @param pReferencedBean zu verwende
     */
    private void applyBeanReferencePropertyValue(
        ConfigurableListableBeanFactory pFactory, String pBeanName, String pProperty, String pReferencedBean) {

        BeanDefinition tBeanDefinition;

        try {
            tBeanDefinition = pFactory.getBeanDefinition(pBeanName);
        } catch (NoSuchBeanDefinitionException ex) {
            // A missing target bean is only logged so the remaining overrides still apply.
            this.mLogger.warn("Property '{}' not set to bean '{}', because it's not available!", pProperty, pBeanName);

            return;
        }

        // Walks to the root definition so the value lands on the definition Spring actually
        // instantiates, not on a decorating wrapper.
        while (tBeanDefinition.getOriginatingBeanDefinition() != null) {
            tBeanDefinition = tBeanDefinition.getOriginatingBeanDefinition();
        }

        // Instantiates the referenced bean immediately, during factory post-processing, and stores
        // the object, not a name reference.
        Object tObject = pFactory.getBean(pReferencedBean);
        
        tBeanDefinition.getPropertyValues().addPropertyValue(pProperty, tObject);
    }

    /**
     * Ermittelt aus der Classpath den OS-spezifischen Pfad, z.B. Linux: /home/.....
     * Windows: C:/
     * 
     * @param pRef Referenz
     * @return String
     */
    private String determineFromClassPath(String pRef) {

        // Searches from the context class loader up through its parents; the first URL whose file
        // part contains pRef wins, e.g. "lib" matches any entry containing "lib".
        for (ClassLoader cl = Thread.currentThread().getContextClassLoader(); cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader) {
                URL[] tUrls = ((URLClassLoader)cl).getURLs();

                for (URL tUrl : tUrls) {
                    if (tUrl.getFile().contains(pRef)) {
                        // The URL's path is URL-encoded, so a file URL is turned into a file path.
                        try {
                            return new File(tUrl.toURI()).getPath();
                        } catch (URISyntaxException | IllegalArgumentException tException) {
                            return tUrl.getPath();
                        }
                    }
                }
            }
        }

        // No match leaves the reference text unchanged as the property value.
        return pRef;
    }
}
