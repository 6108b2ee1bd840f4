/*
 * An AppBarLayout that, before the base class builds its drawable state, reads the base class's
 * private field named "j" by reflection. If that field is null, it clears the field's FINAL flag
 * and stores a new two-element int array in it. If any step throws, including the super call, a
 * fresh two-element zero array is returned instead. getFieldValue finds a field by name by walking
 * up from the object's runtime class.
 */
package com.jalmelio.photopickerlib.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * AppBarLayout that fills in its internal drawable-state array via reflection when it is missing.
 */
public class CustomAppBarLayout extends AppBarLayout {


    public CustomAppBarLayout(Context context) {
        super(context);
    }

    public CustomAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The field must hold an array before super runs, which is why the check comes first; the
     * catch covers reflection failures and failures inside super alike.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        Log.i("kevint", "onCreateDrawableState=enter=============================");
        int[] array;
        try {
            array = (int[]) getFieldValue(this, "j");
            if (array == null) {
                resetDrawableStates();
            }
            array = super.onCreateDrawableState(extraSpace);
        } catch (Exception e) {
            Log.e("kevint", "array=" + Log.getStackTraceString(e));
            array = new int[2];
            Log.e("kevint", "array========***************================");
        }
        return array;
    }

    /**
     * Looks the field up on AppBarLayout.class directly, because getDeclaredField only sees fields
     * declared by that exact class, not inherited ones.
     */
    private void resetDrawableStates() throws IllegalAccessException, NoSuchFieldException {
        Field drawableStatesField = AppBarLayout.class.getDeclaredField("j");
        drawableStatesField.setAccessible(true);
        Field accessFlagsField;
        // The int holding a Field's modifier bits is named accessFlags on some runtimes and
        // modifiers on others, so both are tried; if neither exists, NoSuchFieldException reaches
        // the caller.
        try {
            accessFlagsField = Field.class.getDeclaredField("accessFlags");
        } catch (Exception e) {
            accessFlagsField = Field.class.getDeclaredField("modifiers");
        }
        accessFlagsField.setAccessible(true);
        // 去掉final修饰符以便写入
        accessFlagsField.set(drawableStatesField, drawableStatesField.getModifiers() & ~Modifier.FINAL);
        int[] array = new int[2];
        // Writes into this instance only, so other AppBarLayout objects are unaffected.
        drawableStatesField.set(this, array);
    }

    /**
     * 读取class的属性
     *
     * @param object 目标对象
     * @param fieldName 属性名
     * @return 按名称获取Field 的属性值
     */
    public static Object getFieldValue(Object object, String fieldName) {
        if (object == null)
            return null;
        if (TextUtils.isEmpty(fieldName))
            return null;
        // Stops before Object and returns the first class's match; an exception for one class,
        // such as a missing field, just moves on to its superclass.
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception e) {
            }
        }
        // Null here means no class declared the field, but a field whose value is null also
        // returns null, so callers cannot tell the two apart.
        return null;
    }

}
