package com.sap.smd.e2e.trace.passport;

/**
 * Holds passport data for a trace context. Such a passport carries data used by various backend
 * components, mainly for trace/troubleshooting/monitoring purposes.
 */
public class PassportVO {

    private String correlationId;

    private String passport;

    /** cached result of {@link #shouldTrace()}. */
    private boolean shouldTrace;

    /**
     * False whenever shouldTrace must be recomputed; every setter and reset clears it.
     */
    private boolean shouldTraceEvaluated;

    /**
     * Constructor.
     */
    public PassportVO() {
        reset();
    }

    public String getCorrelationId() {
        return this.correlationId;
    }

    public String getPassport() {
        return this.passport;
    }

    public boolean hasTraceHeaders() {
        return this.passport != null || this.correlationId != null;
    }

    public void reset() {
        this.passport = null;
        this.correlationId = null;
        this.shouldTraceEvaluated = false;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
        this.shouldTraceEvaluated = false;
    }

    public void setPassport(String passport) {
        this.passport = passport;
        this.shouldTraceEvaluated = false;
    }

    /**
     * Evaluates once whether to trace, based on the passport's trace level or, without a passport, on the presence of
     * a correlation id.
     * 
     * @return whether to trace
     */
    public boolean shouldTrace() {
        // The passport takes precedence: with one present, the correlation id does not affect the
        // result.
        if (!this.shouldTraceEvaluated) {
            if (this.passport != null) {
                // check whether to trace
                this.shouldTrace = DsrUtils.trcLevelIsAtLeastMedium(this.passport);
            }
            else {
                // Without a passport, tracing happens only if a correlation id is set.
                this.shouldTrace = this.correlationId != null;
            }

            this.shouldTraceEvaluated = true;
        }

        return this.shouldTrace;
    }

    /**
     * Returns passport and correlationId.
     */
    @Override
    public String toString() {

        // 20 covers the four brackets plus "null" for each missing field. Example: passport "abc"
        // and no correlation id gives "[abc]{null}", 11 chars within a capacity of 23.
        int capacity = 20;
        if (this.passport != null) {
            capacity = capacity + this.passport.length();
        }
        if (this.correlationId != null) {
            capacity = capacity + this.correlationId.length();
        }
        final StringBuffer buffer = new StringBuffer(capacity);
        buffer.append("[").append(this.passport).append("]").append("{").append(this.correlationId).append("}");
        return buffer.toString();

    }
}
