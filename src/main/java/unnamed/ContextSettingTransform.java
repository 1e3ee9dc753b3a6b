/*
 * Transforms an incoming value into ContextSettings. It reuses the value if it already is one, or
 * creates a new instance otherwise.
 */
package unnamed;

public final class ContextSettingTransform extends AbstractModifierNode implements Transformer2{
    public SettingsHolder settings;

    @Override
    public final Object transform(DensityScope $this$transform, Object obj) {
        ContextSettings contextSettings = null;
        if(obj instanceof ContextSettings) {
            contextSettings = (ContextSettings)obj;
        }
        if (contextSettings == null) {
            contextSettings = new ContextSettings();
        }
        SettingsHolder outer = this.settings;
        // Any wrapper already on the reused settings is overwritten with one around this node's
        // settings.
        contextSettings.wrapper = new SettingsWrapper(outer);
        return contextSettings;
    }
}
