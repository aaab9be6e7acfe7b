/*
 * Creates an adapter under operation id 41, moves it to 42 with changeMultiSiteAdapterOperationId,
 * checks that only the new id finds the same object, then marks it for removal.
 */
package swdl.Gui.Multisite;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import swdl.SystemComponents.SubSystemType;

public class MultisiteAdapterFactoryTest {

    @Test
    public void aNewOperationIdMovesTheAdapter() {
        MultisiteAdapter adapter = MultisiteAdapterFactory.createMultiSiteAdapter(41, SubSystemType.CONSOLE);

        MultisiteAdapterFactory.changeMultiSiteAdapterOperationId(41, 42);

        assertSame(adapter, MultisiteAdapterFactory.getMultiSiteAdapter(42));
        assertNull(MultisiteAdapterFactory.getMultiSiteAdapter(41));
        MultisiteAdapterFactory.markAdapterToRemove(42);
    }
}
