/*
 * Reflection helpers that load classes by name, read declared fields, call public methods and test
 * instance membership. They return null or false instead of throwing. loadClass, loadFirstClass
 * and isInstanceOfAny share two static caches: an LRU of up to 64 loaded classes, and a set of
 * names whose lookup failed. A name in that set is not looked up again by those methods.
 * getFieldValueFromClasses chains loadFirstClass, getFieldValue and findField.
 */
package com.reyun.solar.engine.payload;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.LruCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class ReflectUtil {

    /**
     * LruCache needs API 12 (HONEYCOMB_MR1), which is why every access is version-checked; below
     * that level, each lookup goes to Class.forName.
     */
    @SuppressLint("NewApi")
    private static final LruCache<String, Class<?>> classCache = new LruCache<>(64);
    /**
     * Unbounded negative cache; a name added here stays unresolvable for loadClass, loadFirstClass
     * and isInstanceOfAny for the rest of the process, though loadClassOrNull ignores it.
     */
    private static final Set<String> missingClassNames = new HashSet<String>();

    /**
     * 调用 targetObject 上名为 methodName 的 public 方法，参数类型取自各参数的运行时类型
     *
     * @return 方法返回值，找不到方法或调用失败时返回 null
     */
    public static <T> T invokeMethod(Object targetObject, String methodName, Object... parameters) {
        // Types come from the runtime classes of the arguments, so an Integer argument matches
        // foo(Integer) but not foo(int), and a null argument throws here.
        Class<?>[] parameterTypes = new Class[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            parameterTypes[i] = parameters[i].getClass();
        }

        Method method = findMethod(targetObject.getClass(), methodName, parameterTypes);
        if (method != null) {
            try {
                // Any exception from invoke, including one thrown by the target method itself,
                // results in null.
                return (T) method.invoke(targetObject, parameters);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * @return fieldNames 中第一个存在的属性的值，取不到时返回 null
     */
    @SuppressWarnings("unchecked")
    static <T> T getFieldValue(Class<?> classObj, Object object, String... fieldNames) {
        // The first existing name in fieldNames wins, so their order sets the priority.
        Field field = findField(classObj, fieldNames);
        if (field == null) {
            return null;
        }
        try {
            return (T) field.get(object);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 仅反射类自身声明的属性，不会反射接口属性和父类属性
     *
     * @param classNames 数组里的每个值对应一个类，如果所有类都不存在，则返回 null
     * @return 属性值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValueFromClasses(String[] classNames, Object object, String... fieldNames) {
        Class<?> clazz = loadFirstClass(classNames);
        if (clazz != null) {
            return getFieldValue(clazz, object, fieldNames);
        }
        return null;
    }

    /**
     * @return 返回第一个（fieldNames 中的某个）匹配的属性，仅限 clazz 自身声明的属性（不会查找父类、接口属性等）
     */
    static Field findField(Class<?> clazz, String... names) {
        try {
            if (names == null || names.length == 0) {
                return null;
            }
            Field field = null;
            // Only fields declared on clazz itself are searched; inherited fields are not found.
            for (int i = 0; i < names.length; i++) {
                try {
                    field = clazz.getDeclaredField(names[i]);
                } catch (NoSuchFieldException ignored) {
                    field = null;
                }
                if (field != null) {
                    break;
                }
            }
            if (field == null) {
                return null;
            }
            // Needed so that private fields can be read by getFieldValue.
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
        }

        return null;
    }

    public static Class<?> loadClass(String className) {
        try {
            Class<?> clazz = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                clazz = classCache.get(className);
            }

            // A known-missing name skips Class.forName entirely and returns null.
            if (clazz == null && !missingClassNames.contains(className)) {
                clazz = Class.forName(className);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    classCache.put(className, clazz);
                }
            }

            return clazz;
        } catch (ClassNotFoundException ignore) {
            // Only ClassNotFoundException marks a name as missing; other failures, such as
            // initializer errors, return null but can be retried.
            missingClassNames.add(className);
        } catch (Throwable ignore) {
        }

        return null;
    }

    /**
     * Uses neither cache; each call goes straight to Class.forName.
     */
    public static Class<?> loadClassOrNull(String className) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
        }
        return clazz;
    }

    /**
     * @param classNames 数组里的每个值对应一个类
     * @return 找到的第一个类
     */
    public static Class<?> loadFirstClass(String[] classNames) {
        if (classNames == null || classNames.length == 0)
            return null;

        Class<?> clazz = null;
        // Tries the names in order and returns the first one that loads; unlike loadClass, any
        // Throwable marks that name as missing.
        for (int i = 0; i < classNames.length; i++) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    clazz = classCache.get(classNames[i]);
                }

                // 缓存未命中时再用 Class.forName 查找
                if (clazz == null && !missingClassNames.contains(classNames[i])) {
                    clazz = Class.forName(classNames[i]);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        classCache.put(classNames[i], clazz);
                    }
                }
            } catch (Throwable e) {
                missingClassNames.add(classNames[i]);
                clazz = null;
            }

            if (clazz != null) {
                break;
            }
        }

        return clazz;
    }

    /**
     * @return 查找 public 方法（含继承的），找不到返回 null
     */
    static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameters) {
        try {
            // getMethod matches exact parameter types and finds public methods only, including
            // inherited ones.
            return clazz.getMethod(methodName, parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * @return 判断是否 object 是 name（数组）中其中一个类的实例
     */
    public static boolean isInstanceOfAny(Object object, String... classNames) {
        if (classNames == null || classNames.length == 0) {
            return false;
        }

        boolean result = false;
        Class<?> clazz = null;
        for (String className : classNames) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    clazz = classCache.get(className);
                }

                // 缓存未命中时再用 Class.forName 查找
                if (clazz == null && !missingClassNames.contains(className)) {
                    clazz = Class.forName(className);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        classCache.put(className, clazz);
                    }
                }

                if (clazz != null) {
                    // Stops at the first class the object is an instance of; a null object matches
                    // none, so the result is false.
                    result = clazz.isInstance(object);
                }
            } catch (Throwable e) {
                missingClassNames.add(className);
            }

            if (result) {
                break;
            }
        }

        return result;
    }
}
