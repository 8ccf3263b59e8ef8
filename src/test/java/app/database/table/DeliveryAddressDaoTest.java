/*
 * Checks DeliveryAddressDao: an address saved with its server id gets a local id and can be found,
 * listed for its customer and updated. The two delete calls each clear one kind of address for a
 * restaurant and leave the other kind in place.
 */
package app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.FreshDatabase;
import app.model.DeliveryAddress;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressDaoTest {

	@Rule
	public FreshDatabase db = new FreshDatabase();

	/**
	 * Every address shares restaurant 9, customer 3 and pin 10001, so only the id and the type
	 * tell them apart.
	 */
	private DeliveryAddress address(int id, String type) {
		DeliveryAddress address = new DeliveryAddress();
		address.setAddressId(id);
		address.setRestaurantId(9);
		address.setCustomerId(3);
		address.setAddressType(type);
		address.setPin("10001");
		return address;
	}

	@Test
	public void addressesAreKeptByServerIdAndRefreshedByKind() {
		DeliveryAddressDao dao = db.container().getDeliveryAddressDao();
		// saveAddress returns the local row id, which findAddress must later report back beside
		// the server id 70.
		int localId = dao.saveAddress(address(70, null));
		dao.saveAddress(address(71, "LOCATIONS"));
		DeliveryAddress found = dao.findAddress(70);
		assertEquals(localId, found.getLocalId());
		assertEquals("10001", found.getPin());
		// Both addresses belong to customer 3, whatever their type.
		assertEquals(2, dao.listAddressesForPerson(3).size());

		found.setPin("10002");
		// The update is matched by the address already found, so it changes row 70 rather than
		// adding a third row.
		dao.updateAddress(found);
		assertEquals("10002", dao.findAddress(70).getPin());

		// refreshing the customer's addresses keeps the restaurant's locations, and the reverse
		dao.deleteRestaurantAddresses(9, 0);
		// Address 70 was saved with a null type and is removed, while 71, typed LOCATIONS, is not.
		assertNull(dao.findAddress(70));
		assertNotNull(dao.findAddress(71));
		dao.deleteCorporateAddresses(9);
		assertNull(dao.findAddress(71));
	}
}
