/*
 * Welcome page with no controls or routing of its own; it passes its page and wizard data straight
 * to BaseWizardPage.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

public class PageWelcomeWizard extends BaseWizardPage
{
  public PageWelcomeWizard(JsonNode pPageData, JsonNode pWizardData)
  {
    super(pPageData, pWizardData);
  }
}
