/*
 * Checks UserDao, which keeps exactly one signed-in user. A second save replaces the first, and
 * targeted updates change fields in place. The person id can be read and changed through any
 * UserDao instance, and clear removes the user.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.FreshDatabase;
import app.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	@Test
	public void signedInUserIsStoredOnceAndUpdatedInPlace() {
		UserDao users = db.container().getUserDao();
		UserProfile first = new UserProfile();
		first.setPersonId(3);
		first.setName("Ann");
		// saveUser reports success with true.
		assertTrue(users.saveUser(first));
		UserProfile second = new UserProfile();
		second.setName("Bob");
		second.setEmail("bob@example.com");
		// This profile has no person id; loadUser below returns Bob, so it replaced Ann's.
		assertTrue(users.saveUser(second));

		// registration answers without a name or birth date keep the stored ones
		users.updateUserInfo(42, "b@example.com", "555", null, -1, 8);
		UserProfile user = users.loadUser();
		assertEquals("Bob", user.getName());
		assertEquals("b@example.com", user.getEmail());
		assertEquals(8, user.getCommonUserId());
		// A new UserDao reads 42, so the person id is kept in storage, not in the users instance.
		assertEquals(42, new UserDao(db.context).getPersonId());

		new UserDao(db.context).updatePersonId(51);
		// The change made through another instance shows up in this one.
		assertEquals(51, users.loadUser().getPersonId());
		users.clear();
		assertNull(users.loadUser());
		// After clear, the person id reads as 0.
		assertEquals(0, users.getPersonId());
	}
}
