/*
 * Checks under Robolectric that the id constants in DrawableIds, RawResources and StringResources
 * agree with R and with the packaged resource table, matched field by field through their names.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import net.rwgame.railway3.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids that app.graphics holds are the ones that R and the packed resources give. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    private static void check(Class<?> constants, Class<?> r, String type) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Field[] fields = constants.getFields();
        // Equal counts, together with every constant's name being found in R below, mean neither
        // side has a constant the other lacks.
        assertEquals(r.getFields().length, fields.length);
        for (Field f : fields) {
            int id = f.getInt(null);
            // r.getField throws NoSuchFieldException for a name R lacks, so a stray constant fails
            // the test just as a wrong value does.
            assertEquals(f.getName(), id, r.getField(f.getName()).getInt(null));
            // The id must also resolve back to an entry of the same name and of the expected type,
            // such as "drawable".
            assertEquals(f.getName(), res.getResourceEntryName(id));
            assertEquals(type, res.getResourceTypeName(id));
        }
    }

    @Test
    public void idsMatchTheResourceTable() throws Exception {
        check(DrawableIds.class, R.drawable.class, "drawable");
        check(RawResources.class, R.raw.class, "raw");
        check(StringResources.class, R.string.class, "string");
    }
}
