package com.cyrarex.pws.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.report.Report;

/**
 * Abstract report base class with translation features
 *
 * @see Report
 */
public abstract class TranslatedReport extends Report {
  /**
   * User whose language is used for translations
   */
  private PWSUser user;

  public TranslatedReport(String rootPath, String fileNameTemplate, PWSUser user) {
    super(rootPath, fileNameTemplate);
    this.user = user;
  }

  /**
   * Sets all translations to the report as parameters,
   * using getTranslation-method call results
   */
  protected abstract void translateReport();

  /**
   * Returns text according to the current user language
   *
   * @param text text for translation
   * @return translated text according to the user language
   */
  protected String getTranslation(String text) {
    // Translation goes through the user passed to the constructor, so the labels follow that
    // user's language.
    return user.getTransText(text);
  }

  @Override
  protected void initParams() {
    super.initParams();
    translateReport();
  }

}
