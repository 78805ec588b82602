package app.validation;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.Set;

/**
 * 验证工具类
 * 封装Jakarta Validation API，提供统一的验证能力
 */
public class ValidationUtil {
    
    /**
     * Built once when the class loads; every method below shares this one validator.
     */
    public static final Validator VALIDATOR;
    
    static {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        VALIDATOR = factory.getValidator();
    }
    
    /**
     * 获取验证器实例
     */
    public static Validator getValidator() {
        return VALIDATOR;
    }
    
    /**
     * 验证对象
     * 
     * @param object 待验证对象
     * @param groups 验证分组
     * @return 验证结果集合
     */
    public static <T> Set<ConstraintViolation<T>> validate(T object, Class<?>... groups) {
        return VALIDATOR.validate(object, groups);
    }
    
    /**
     * 验证对象属性
     * 
     * @param object 待验证对象
     * @param propertyName 属性名
     * @param groups 验证分组
     * @return 验证结果集合
     */
    public static <T> Set<ConstraintViolation<T>> validateProperty(
            T object, String propertyName, Class<?>... groups) {
        return VALIDATOR.validateProperty(object, propertyName, groups);
    }
    
    /**
     * 将验证结果集合转换为ValidationResult
     * 
     * @param violations 验证结果集合
     * @return ValidationResult
     */
    public static <T> ValidationResult toResult(Set<ConstraintViolation<T>> violations) {
        // The valid flag comes only from whether the set is empty, so an empty set gives a valid
        // result with no violations.
        ValidationResult result = new ValidationResult(violations.isEmpty());
        for (ConstraintViolation<T> violation : violations) {
            ValidationResult.Violation v = new ValidationResult.Violation();
            // The path is kept as text, for example "address.city" for a nested property.
            v.setPropertyPath(violation.getPropertyPath().toString());
            v.setMessage(violation.getMessage());
            // Stored as it is; it may be null when the rejected value was null.
            v.setInvalidValue(violation.getInvalidValue());
            result.addViolation(v);
        }
        return result;
    }
    
    /**
     * 验证对象并返回结果
     * 
     * @param object 待验证对象
     * @param groups 验证分组
     * @return ValidationResult
     */
    public static <T> ValidationResult validateAndConvert(T object, Class<?>... groups) {
        return toResult(validate(object, groups));
    }
    
    /**
     * 验证对象属性并返回结果
     * 
     * @param object 待验证对象
     * @param propertyName 属性名
     * @param groups 验证分组
     * @return ValidationResult
     */
    public static <T> ValidationResult validatePropertyAndConvert(
            T object, String propertyName, Class<?>... groups) {
        // Only constraints on the named property are checked, not the whole object.
        return toResult(validateProperty(object, propertyName, groups));
    }
}
