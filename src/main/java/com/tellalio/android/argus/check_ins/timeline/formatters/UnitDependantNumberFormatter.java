package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.api.model.UnitsType;

/**
 * A {@link NumberFormatter} whose unit depends on the user's units (metric or imperial). Values are
 * stored in metric units.
 */
public abstract class UnitDependantNumberFormatter extends NumberFormatter {
    private static final long serialVersionUID = 1L;

    private UnitsType mUnitsType;

    protected UnitDependantNumberFormatter() {
        this(UnitsType.DEFAULT);
    }

    protected UnitDependantNumberFormatter(UnitsType unitsType) {
        setUnitsType(unitsType);
    }

    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType != null ? unitsType : UnitsType.DEFAULT;
    }

    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    protected boolean isMetric() {
        return mUnitsType == UnitsType.METRIC;
    }
}
