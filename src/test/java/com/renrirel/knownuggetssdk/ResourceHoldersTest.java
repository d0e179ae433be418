package com.renrirel.knownuggetssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule the id holders rest on: an id read through a holder finds the resource of that name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceHoldersTest {
    private static final Object[][] HOLDERS = {
        {StringResources.class, "string"}, {ColorResources.class, "color"},
        {DrawableResources.class, "drawable"}, {ConfigIds.class, "array"}, {UiResourceIds.class, "bool"},
        {ViewIds.class, "id"}, {DimenRes.class, "dimen"}, {FontRes.class, "font"}, {MenuRes.class, "menu"},
        {AnimIds.class, "anim"}, {StyleRes.class, "style"}, {ArrayIds.class, "array"}, {ColorIds.class, "color"},
        {DimenIds.class, "dimen"}, {DrawableIds.class, "drawable"},
        {com.dorbelia.know_nuggets_package.StringResourceIds.class, "string"},
        {com.dorbelia.know_nuggets_package.ViewIds.class, "id"},
        {com.dorbelia.know_nuggets_package.ColorIds.class, "color"},
        {app.resources.DimenRes.class, "dimen"}, {app.resources.DrawableRes.class, "drawable"},
        {app.resources2.ColorIds.class, "color"}, {app.resources2.DrawableIds.class, "drawable"},
        {ui.res.dimens.Dimens.class, "dimen"}, {com.weldevel.app.ids.ResourceIds.class, "id"},
        {com.zensadex.beaconstac.StringResources.class, "string"},
        {com.zensadex.beaconstac.DrawableResources.class, "drawable"},
        {com.zensadex.beaconstac.IntervalResources.class, "array"},
        {com.zensadex.beaconstac.AppResources.class, "attr"},
    };

    @Test
    public void holderIdsFindTheResourceOfTheirName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        for (Object[] holder : HOLDERS) {
            for (Field f : ((Class<?>) holder[0]).getDeclaredFields()) {
                if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                int id = f.getInt(null);
                String where = ((Class<?>) holder[0]).getName() + "." + f.getName();
                assertEquals(where, f.getName(), res.getResourceEntryName(id));
                assertEquals(where, holder[1], res.getResourceTypeName(id));
            }
        }
        assertEquals("Mute", context.getString(StringResources.mute));
        assertEquals(context.getString(R.string.check_in), context.getString(StringResources.check_in));
        assertEquals(R.id.chat_mute, ViewIds.chat_mute);
        assertEquals(0xFFD32F2F, ContextCompat.getColor(context, ColorResources.red));
        Drawable icon = ContextCompat.getDrawable(context, DrawableResources.ic_notification);
        assertNotNull(icon);
        assertEquals(24, icon.getIntrinsicWidth());
        assertEquals(10, res.getIntArray(com.zensadex.beaconstac.IntervalResources.transmission_interval_values).length);
        assertEquals(2, res.getStringArray(ConfigIds.photo_picker_choices).length);
        assertEquals("Camera", res.getStringArray(ConfigIds.photo_picker_choices)[0]);
        assertNotNull(ResourcesCompat.getFont(context, FontRes.font_bold));
        assertNotNull(AnimationUtils.loadAnimation(context, AnimIds.slide_from_right));
    }
}
