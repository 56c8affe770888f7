package com.tellalio.android.argus.db;

/**
 * The aggregate function of a {@link Statistic}.
 */
public enum StatisticMethod {
    AVERAGE("AVG"),
    MAX("MAX"),
    MIN("MIN"),
    SUM("SUM"),
    COUNT("COUNT");

    private final String sqlFunction;

    StatisticMethod(String sqlFunction) {
        this.sqlFunction = sqlFunction;
    }

    /**
     * @return the SQL aggregate function of this method.
     */
    public String getSqlFunction() {
        return sqlFunction;
    }
}
