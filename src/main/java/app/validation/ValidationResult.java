/*
 * Collects the result of checking an object: a validity flag fixed when the result is built, plus
 * a growing list of violations. Each violation is a mutable holder of the property path, the
 * message and the rejected value.
 */
package app.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a bean validation: valid or not, and each violated constraint.
 */
public class ValidationResult {
    private final boolean valid;
    /**
     * valid is set only by the constructor, and addViolation leaves it unchanged.
     */
    private final List<Violation> violations = new ArrayList<>();

    public ValidationResult(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Returns the live list, so changes a caller makes to it show in this result.
     */
    public List<Violation> getViolations() {
        return violations;
    }

    /**
     * Returns this so that several violations can be added in one chained expression.
     */
    public ValidationResult addViolation(Violation violation) {
        violations.add(violation);
        return this;
    }

    /**
     * One violated constraint: the property's path, the message and the rejected value.
     */
    public static class Violation {
        private String propertyPath;
        private String message;
        private Object invalidValue;

        public String getPropertyPath() {
            return propertyPath;
        }

        public void setPropertyPath(String propertyPath) {
            this.propertyPath = propertyPath;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getInvalidValue() {
            return invalidValue;
        }

        public void setInvalidValue(Object invalidValue) {
            this.invalidValue = invalidValue;
        }
    }
}
