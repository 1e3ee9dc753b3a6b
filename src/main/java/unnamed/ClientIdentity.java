/*
 * Identifies a client either by a package name plus a fixed base package string and a bindable
 * flag, or by a ComponentName alone. equals and hashCode compare all four fields, so the two forms
 * never match each other. toString returns the package name when one exists and otherwise the
 * flattened component name.
 */
package unnamed;

import android.content.ComponentName;

import java.util.Arrays;

public final class ClientIdentity {

    public final String packageName;

    public final boolean bindable;

    public final String basePackage;

    public final ComponentName componentName;

    public ClientIdentity(String packageName, boolean bindable) {
        MatrixScratch.checkNotEmpty(packageName);
        this.packageName = packageName;
        // Every instance made by this constructor gets the same base package string.
        MatrixScratch.checkNotEmpty("com.google.android.gms");
        this.basePackage = "com.google.android.gms";
        this.componentName = null;
        this.bindable = bindable;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ClientIdentity)) {
            return false;
        }
        ClientIdentity other = (ClientIdentity) object;
        if (ObjectsHelper.equal(this.packageName, other.packageName) && ObjectsHelper.equal(this.basePackage, other.basePackage) && ObjectsHelper.equal(this.componentName, other.componentName) && this.bindable == other.bindable) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // The constant is the same for every instance, so hashCode stays consistent with equals,
        // which ignores it.
        int flags = 4225;
        Boolean boxedBindable = this.bindable;
        return Arrays.hashCode(new Object[]{this.packageName, this.basePackage, this.componentName, flags, boxedBindable});
    }

    public final String toString() {
        String name = this.packageName;
        if (name == null) {
            ComponentName componentName = this.componentName;
            MatrixScratch.checkNotNull(componentName);
            return componentName.flattenToString();
        }
        return name;
    }

    /**
     * This form leaves both package fields null and bindable false. toString then falls back to
     * the component name.
     */
    public ClientIdentity(ComponentName componentName) {
        this.packageName = null;
        this.basePackage = null;
        MatrixScratch.checkNotNull(componentName);
        this.componentName = componentName;
        this.bindable = false;
    }
}
