/*
 * Describes a device by manufacturer, model and Android release and tests that description against
 * the running device's Build values. Blank arguments leave a field null, and a null field accepts
 * any device.
 */
package com.m4399.forumslib.compat;

import android.os.Build;

import com.m4399.forumslib.utils.StringUtils;

public class BuildPattern {
    public String manufacturer;
    public String model;
    public String release;

    public BuildPattern(String model) {
        this(null, model, null);
    }

    public BuildPattern(String manufacturer, String model) {
        this(manufacturer, model, null);
    }

    public BuildPattern(String manufacturer, String model, String release) {
        if (StringUtils.isNotBlank(manufacturer))
            this.manufacturer = manufacturer;
        if (StringUtils.isNotBlank(model))
            this.model = model;
        if (StringUtils.isNotBlank(release))
            this.release = release;

    }

    public boolean matches() {
        // Each non-null field passes when it contains the device value or the device value
        // contains it, case-sensitively, and all of them must pass. For example model "HM 1S"
        // matches a device model "HM 1SW", since "HM 1SW".contains("HM 1S") is true.
        return !(manufacturer != null && !manufacturer.contains(Build.MANUFACTURER)
                && !Build.MANUFACTURER.contains(manufacturer)) &&
                !(model != null && !model.contains(Build.MODEL) && !Build.MODEL.contains(model))
                &&
                !(release != null && !release.contains(Build.VERSION.RELEASE) &&
                        !Build.VERSION.RELEASE.contains(release));
    }

    @Override
    public String toString() {
        return "BuildPattern{" +
                "manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", release='" + release + '\'' +
                '}';
    }
}
