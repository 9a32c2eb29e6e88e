/*
 * Checks AccountManager's account persistence over SharedPreferenceStore and JsonStore's read
 * cache. resetSingletons stands for an app restart: afterwards, only what reached preferences can
 * be loaded. Clearing the account must leave other stores, such as "upgrade", untouched. A
 * JsonStore built directly keeps values only in its own instance.
 */
package cn.dordetia.android.client;

import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.model.UserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The account store over SharedPreferenceStore, and JsonStore's cache. */
public class StoreTest extends AppHarness {

    @Test
    public void accountIsSavedKeptOverRestartAndClearedAlone() throws Exception {
        UserInfo account = new UserInfo();
        account.setId("7");
        account.setUser("13900000007");
        account.setNickName("n");
        // Loading right after saving returns the very same instance, so the account is held in
        // memory.
        AccountManager.getInstance().saveAccount(account);
        assertSame(account, AccountManager.getInstance().loadAccount());
        // A birthday set after saving must still reach storage, as the reload shows.
        AccountManager.getInstance().setBirthday("2000.2.2");
        // A value in another store shows below that clearing the account leaves it alone.
        SharedPreferenceStore.getStore("upgrade").put("last_request_time", 5L);

        // After the reset, loading builds a new object from storage with the same id, phone,
        // nickname and birthday.
        resetSingletons();
        UserInfo loaded = AccountManager.getInstance().loadAccount();
        assertNotSame(account, loaded);
        assertEquals("7", loaded.getId());
        assertEquals("13900000007", loaded.getUser());
        assertEquals("n", loaded.nickName);
        assertEquals("2000.2.2", loaded.birthday);

        // The account is gone at once and after a restart, while the upgrade store still reads 5.
        AccountManager.getInstance().clear();
        assertNull(AccountManager.getInstance().loadAccount());
        resetSingletons();
        assertNull(AccountManager.getInstance().loadAccount());
        assertEquals(Long.valueOf(5), SharedPreferenceStore.getStore("upgrade").get("last_request_time", Long.class));
    }

    @Test
    public void jsonStoreCachesWhatItReadsAndForgetsRemovedKeys() throws Exception {
        JsonStore store = SharedPreferenceStore.getStore("cache");
        assertNull(store.get("k", Long.class));
        store.put("k", 3L);
        resetSingletons();
        store = SharedPreferenceStore.getStore("cache");
        // The first read after a restart comes from storage; the second returns the same Long
        // object, so reads are cached.
        Long read = store.get("k", Long.class);
        assertEquals(Long.valueOf(3), read);
        assertSame(read, store.get("k", Long.class));
        // Remove clears both the cache and storage, so the key stays absent after a restart.
        store.remove("k");
        assertNull(store.get("k", Long.class));
        resetSingletons();
        assertNull(SharedPreferenceStore.getStore("cache").get("k", Long.class));

        // A second JsonStore with the same name does not see the value, so these stores hold data
        // only in their own instance.
        JsonStore memory = new JsonStore("memory");
        memory.put("k", "v");
        assertEquals("v", memory.get("k", String.class));
        assertNull(new JsonStore("memory").get("k", String.class));
    }
}
