package com.sap.smp.client.supportability;

/**
 * Log levels, from the most to the least severe. A logger set to a level writes the entries of
 * that level and of all more severe ones; ALL lets every entry through.
 */
public enum ClientLogLevel {
    FATAL(1),
    ERROR(2),
    WARNING(3),
    INFO(4),
    DEBUG(5),
    ALL(6);

    private final int grade;

    private ClientLogLevel(int grade) {
        this.grade = grade;
    }

    /**
     * @return the rank of the level: the more severe, the lower
     */
    public int getGrade() {
        return grade;
    }

    /**
     * @param level the level a logger is set to
     * @return whether entries of this level are written at that level
     */
    public boolean isEnabled(ClientLogLevel level) {
        return level != null && grade <= level.grade;
    }
}
