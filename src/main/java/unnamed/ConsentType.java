/*
 * Maps each consent group to its ConsentType2 members: STORAGE holds ad and analytics storage, and
 * DMA holds ad user data. Both getters return the stored array itself.
 */
package unnamed;

public enum ConsentType {
  STORAGE(new ConsentType2[]{ConsentType2.AD_STORAGE, ConsentType2.ANALYTICS_STORAGE}),
  DMA(new ConsentType2[]{ConsentType2.AD_USER_DATA});

  private final ConsentType2[] consentTypes;

  ConsentType(ConsentType2... consentTypes) {
    this.consentTypes = consentTypes;
  }

  public final ConsentType2[] getConsentTypes() {
    return this.consentTypes;
  }

  public final ConsentType2[] getAllConsentTypes() {
    return this.consentTypes;
  }
}
