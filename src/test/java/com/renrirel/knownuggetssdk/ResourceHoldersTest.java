package com.renrirel.knownuggetssdk;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

/** The first commit's id holders pin numeric ids: each equals R's id of the same name and type. */
public class ResourceHoldersTest {
    private static final Object[][] HOLDERS = {
        {StringResources.class, "string"}, {ColorResources.class, "color"},
        {DrawableResources.class, "drawable"}, {ConfigIds.class, "array"}, {UiResourceIds.class, "bool"},
        {com.dorbelia.know_nuggets_package.StringResourceIds.class, "string"},
        {com.dorbelia.know_nuggets_package.ViewIds.class, "id"},
        {com.dorbelia.know_nuggets_package.ColorIds.class, "color"},
        {app.resources.DimenRes.class, "dimen"}, {app.resources.DrawableRes.class, "drawable"},
        {app.resources2.ColorIds.class, "color"}, {app.resources2.DrawableIds.class, "drawable"},
        {ui.res.dimens.Dimens.class, "dimen"}, {com.weldevel.app.ids.ResourceIds.class, "id"},
        {com.zensadex.beaconstac.StringResources.class, "string"},
        {com.zensadex.beaconstac.DrawableResources.class, "drawable"},
        {com.zensadex.beaconstac.IntervalResources.class, "array"},
    };

    @Test
    public void pinnedIdsEqualRs() throws Exception {
        for (Object[] holder : HOLDERS) {
            Class<?> r = Class.forName("com.dorbelia.hawkeye_app.R$" + holder[1]);
            for (Field f : ((Class<?>) holder[0]).getDeclaredFields()) {
                if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                assertEquals(((Class<?>) holder[0]).getName() + "." + f.getName(), r.getField(f.getName()).getInt(null), f.getInt(null));
            }
        }
    }
}
