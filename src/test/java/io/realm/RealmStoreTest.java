package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.SmbAccount;

@RunWith(RobolectricTestRunner.class)
public class RealmStoreTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Without this delete, the first getInstance would load rows committed by an earlier test,
		// and the name lists asserted below would contain them too.
		new File(context.getFilesDir(), "default.realm").delete();
	}

	/**
	 * Sets only the name, so every other column keeps its column type's default: 0, false or the
	 * empty string.
	 */
	private static FtpAccount ftp(Realm realm, String name) {
		FtpAccount account = realm.createObject(FtpAccount.class);
		account.setConnectionName(name);
		return account;
	}

	/**
	 * Collects names in table row order, so comparing with a list checks order as well as content.
	 */
	private static List<String> names(Realm realm) {
		List<String> names = new ArrayList<String>();
		for (FtpAccount account : realm.where(FtpAccount.class).findAll()) {
			names.add(account.getConnectionName());
		}
		return names;
	}

	@Test
	public void committedRowsAreReadBackFromTheFile() {
		Realm realm = Realm.getInstance(context);
		realm.beginTransaction();
		FtpAccount first = ftp(realm, "first");
		first.setPort(21);
		first.setPassive(true);
		ftp(realm, "second");
		realm.createObject(SmbAccount.class).setDomain("WORKGROUP");
		realm.commitTransaction();
		// This closes the only open instance, so the path leaves the open list and the next
		// getInstance reads the file through a new ImplicitTransaction.
		realm.close();

		realm = Realm.getInstance(context);
		assertEquals(Arrays.asList("first", "second"), names(realm));
		FtpAccount read = realm.where(FtpAccount.class).findAll().get(0);
		assertEquals(21, read.getPort());
		assertTrue(read.isPassive());
		assertEquals("WORKGROUP", realm.where(SmbAccount.class).findAll().get(0).getDomain());
		realm.close();

		// With the file gone a reopened Realm is empty, so the rows above did come from the file.
		assertTrue(new File(realm.getPath()).delete());
		realm = Realm.getInstance(context);
		assertEquals(0, realm.where(FtpAccount.class).findAll().size());
		realm.close();
	}

	@Test
	public void instancesOpenOnTheSameFileShareRows() {
		Realm reader = Realm.getInstance(context);
		// Because reader is still open, writer reuses its ImplicitTransaction, and reader sees the
		// committed row even after writer closes.
		Realm writer = Realm.getInstance(context);
		writer.beginTransaction();
		ftp(writer, "shared");
		writer.commitTransaction();
		writer.close();
		assertEquals(Collections.singletonList("shared"), names(reader));
		reader.close();
	}

	@Test
	public void cancelTransactionUndoesCreatedRowsAndEdits() {
		Realm realm = Realm.getInstance(context);
		realm.beginTransaction();
		ftp(realm, "kept").setPort(21);
		realm.commitTransaction();

		realm.beginTransaction();
		FtpAccount kept = realm.where(FtpAccount.class).findAll().get(0);
		kept.setConnectionName("edited");
		kept.setPort(2121);
		ftp(realm, "created");
		// Rollback also restores the table's row list, which drops "created" and leaves only
		// "kept".
		realm.cancelTransaction();

		assertEquals(Collections.singletonList("kept"), names(realm));
		assertEquals(21, kept.getPort());
		realm.close();
	}

	@Test
	public void removeFromRealmKeepsTheOtherRowsInOrder() {
		Realm realm = Realm.getInstance(context);
		realm.beginTransaction();
		ftp(realm, "a");
		FtpAccount b = ftp(realm, "b");
		FtpAccount c = ftp(realm, "c");
		b.removeFromRealm();
		realm.commitTransaction();

		assertEquals(Arrays.asList("a", "c"), names(realm));
		assertFalse(b.isValid());
		assertEquals(c, realm.where(FtpAccount.class).findAll().get(1));
		realm.close();
	}

	@Test
	public void jsonAndCopiedObjectsBecomeRows() throws Exception {
		Realm realm = Realm.getInstance(context);
		realm.beginTransaction();
		realm.createObjectFromJson(FtpAccount.class, new JSONObject("{\"connectionName\":\"json\",\"port\":21,\"isPassive\":true}"));
		// The stream overload reads the bytes as UTF-8 through a JsonReader and expects a single
		// object.
		realm.createObjectFromJson(FtpAccount.class,
				new ByteArrayInputStream("{\"connectionName\":\"stream\",\"port\":22}".getBytes("UTF-8")));
		FtpAccount plain = new FtpAccount();
		plain.setConnectionName("copy");
		plain.setPort(990);
		plain.setCharset("UTF-8");
		// plain has no realm, so copyToRealm finds the proxy from FtpAccount itself and calls
		// copyOrUpdate with update set to false.
		realm.copyToRealm(plain);
		realm.commitTransaction();

		assertEquals(Arrays.asList("json", "stream", "copy"), names(realm));
		RealmResults<FtpAccount> all = realm.where(FtpAccount.class).findAll();
		assertEquals(21, all.get(0).getPort());
		assertTrue(all.get(0).isPassive());
		assertEquals(22, all.get(1).getPort());
		assertEquals(990, all.get(2).getPort());
		assertEquals("UTF-8", all.get(2).getCharset());
		realm.close();
	}
}
