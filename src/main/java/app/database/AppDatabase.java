/*
 * Opens the app's one SQLite database, builds every table on a fresh install and upgrades each
 * table when the schema version rises, then hands out table-access objects. Construction calls
 * getWritableDatabase, which runs onCreate or onUpgrade before it returns. The constructor then
 * stores the connection in a static field that the table classes read through getDatabase. Each
 * getter builds a fresh object from the stored context, so the static connection is the only thing
 * shared between callers.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.table.AppConfigDao;
import app.database.table.AppConfigMapDao;
import app.database.table.AppLifecycleDao;
import app.database.table.OrderDao;
import app.database.table.OrderStore;
import app.database.table.CouponDao;
import app.database.table.DetailStore;
import app.database.table.BuffetDao;
import app.database.table.DeliveryChargeDao;
import app.database.table.DeliveryAddressDao;
import app.database.table.GiftCardDao;
import app.database.table.FeedbackDao;
import app.database.table.ReferralDao;
import app.database.table.MenuDao;
import app.database.table.MenuItemPriceTable;
import app.database.table.MenuOptionTable;
import app.database.table.OrderCommentDao;
import app.database.table.FacilityDao;
import app.database.table.OrderDetailDao;
import app.database.table.OrderDetailOptionDao;
import app.database.table.UserDao;
import app.database.table.RestaurantDao;
import app.database.table.SyncDao;
import app.database.table.ProfileDao;
import app.database.table.CartDao;
import app.database.table.PaymentSettingsDao;
import app.database.table.DeliveryDao;
import app.database.table.AddressDao;
import app.database.table.ValueDao;
import app.database.table.AppContainer;

public class AppDatabase extends SQLiteOpenHelper {

	/**
	 * Kept so every getter and schema callback can pass it on to the table objects it builds.
	 */
	private Context context;
	
	/**
	 * Shared by all instances, and the most recently constructed helper overwrites it. It is null
	 * until the first constructor call returns, so work done inside onCreate or onUpgrade on that
	 * first open must use the db argument, not getDatabase.
	 */
	static SQLiteDatabase database;
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, with the
	 * stored number as oldVersion. A new step guarded by oldVersion < 146 only runs once this
	 * value reaches at least 146.
	 */
	private final static int VERSION=145;
	
	private final static String DATABASE="restodbusmaster";
	
	/**
	 * Returns the connection opened by the latest constructor, or null before any AppDatabase has
	 * been constructed.
	 */
	public static SQLiteDatabase getDatabase(){
		return database;
	} 
 
	public AppDatabase(Context context) {
		super(context, DATABASE, null, VERSION);
		this.context=context; 
		// Opening here makes table creation or upgrade finish before any table object is handed
		// out. An exception thrown from the callbacks surfaces from this constructor.
		database=getWritableDatabase();
	}  
	
	public FacilityDao getFacilityDao(){ 
		return new FacilityDao(context); 
	}
 
	public OrderDetailDao getOrderDetailDao(){
		return new OrderDetailDao(context);
	}
	
	public OrderDetailOptionDao getOrderDetailOptionDao(){
		return new OrderDetailOptionDao(context);
	}
	
	public UserDao getUserDao(){
		return new UserDao(context);
	}

	public RestaurantDao getRestaurantDao(){
		return new RestaurantDao(context);
	}

	public SyncDao getSyncDao(){ 
		return new SyncDao(context);
	}
	public AppConfigDao getAppConfigDao(){ 
		return new AppConfigDao(context);
	}
	
	public AppConfigMapDao getConfigMapDao(){ 
		return new AppConfigMapDao(context);
	}
	
	public AppLifecycleDao getAppLifecycleDao(){ 
		return new AppLifecycleDao(context);
	}
	public OrderDao getOrderDao(){
		return new OrderDao(context);
	}
	
	public OrderStore getOrderStore(){
		return new OrderStore(context); 
	}
	
	public CouponDao getCouponDao(){ 
		return new CouponDao(context);
	}
	
	public DetailStore getDetailStore(){
		return new DetailStore(context);
	}
	
	public BuffetDao getBuffetDao(){ 
		return new BuffetDao(context);
	}
	
	public DeliveryChargeDao getDeliveryChargeDao(){
		return new DeliveryChargeDao(context);
	}
	
	public DeliveryAddressDao getDeliveryAddressDao(){
		return new DeliveryAddressDao(context);
	}
	
	/**
	 * Called only when the database file has no schema yet, and then no upgrade steps run. So
	 * every table must be created here, and a new table class also needs a creation step in its
	 * own upgradeTable for existing installs, as AppConfigMapDao has.
	 */
	@Override 
	public void onCreate(SQLiteDatabase db) { 
		try{ 
			new OrderDao(context).createTable(db);
			new AppLifecycleDao(context).createTable(db);
			new AppConfigDao(context).createTable(db);
			new SyncDao(context).createTable(db);
			new MenuDao(context).createTable(db);
			new MenuItemPriceTable(context).createTable(db);
			new UserDao(context).createTable(db);
			new FacilityDao(context).createTable(db);
			new OrderDetailDao(context).createTable(db);
			new BuffetDao(context).createTable(db);
			new OrderCommentDao(context).createTable(db);
			new MenuOptionTable(context).createTable(db);
			new OrderDetailOptionDao(context).createTable(db);
			new DetailStore(context).createTable(db);
			new DeliveryAddressDao(context).createTable(db);
			new CouponDao(context).createTable(db);
			new DeliveryChargeDao(context).createTable(db);
			new AppConfigMapDao(context).createTable(db);
			new FeedbackDao(context).createTable(db);
			new OrderStore(context).createTable(db);
			new RestaurantDao(context).createTable(db);
			new GiftCardDao(context).createTable(db);
			new ReferralDao(context).createTable(db);
			new ProfileDao(context).createTable(db);
			new CartDao(context).createTable(db);
			new PaymentSettingsDao(context).createTable(db);
			new DeliveryDao(context).createTable(db);
			new AddressDao(context).createTable(db);
			new ValueDao(context).createTable(db);
			new AppContainer(context).createTable(db);
		}catch (Exception e) {
			// Wrapping lets checked exceptions leave the callback. SQLiteOpenHelper runs it in a
			// transaction, so a failure leaves the version unset and creation runs again on the
			// next open.
			throw new RuntimeException(e);
		}
	}  

	/**
	 * Each table class gets both versions and applies only the steps whose guard oldVersion is
	 * below. For example, an install at 110 moving to 145 gets FEATURE_REFERRAL and every later
	 * AppConfigDao step. AppConfigMapDao creates its table because 110 is below 113.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		try{
			new OrderDao(context).upgradeTable(db, oldVersion, newVersion);
			new AppConfigDao(context).upgradeTable(db, oldVersion, newVersion);
			new MenuDao(context).upgradeTable(db, oldVersion, newVersion);
			new MenuItemPriceTable(context).upgradeTable(db, oldVersion, newVersion);
			new UserDao(context).upgradeTable(db, oldVersion, newVersion);
			new FacilityDao(context).upgradeTable(db, oldVersion, newVersion);
			new OrderDetailDao(context).upgradeTable(db, oldVersion, newVersion);
			new BuffetDao(context).upgradeTable(db, oldVersion, newVersion);
			new OrderCommentDao(context).upgradeTable(db, oldVersion, newVersion);
			new MenuOptionTable(context).upgradeTable(db, oldVersion, newVersion);
			new OrderDetailOptionDao(context).upgradeTable(db, oldVersion, newVersion);
			new DetailStore(context).upgradeTable(db, oldVersion, newVersion);
			new DeliveryAddressDao(context).upgradeTable(db, oldVersion, newVersion);
			new SyncDao(context).upgradeTable(db, oldVersion, newVersion);
			new CouponDao(context).upgradeTable(db, oldVersion, newVersion);
			new DeliveryChargeDao(context).upgradeTable(db, oldVersion, newVersion);
			new AppConfigMapDao(context).upgradeTable(db, oldVersion, newVersion);
			new FeedbackDao(context).upgradeTable(db, oldVersion, newVersion);
			new OrderStore(context).upgradeTable(db, oldVersion, newVersion);
			new RestaurantDao(context).upgradeTable(db, oldVersion, newVersion);
			new GiftCardDao(context).upgradeTable(db, oldVersion, newVersion);
			new ReferralDao(context).upgradeTable(db, oldVersion, newVersion);
			new ProfileDao(context).upgradeTable(db, oldVersion, newVersion);
			new CartDao(context).upgradeTable(db, oldVersion, newVersion);
			new PaymentSettingsDao(context).upgradeTable(db, oldVersion, newVersion);
			new DeliveryDao(context).upgradeTable(db, oldVersion, newVersion);
			new AddressDao(context).upgradeTable(db, oldVersion, newVersion);
			new ValueDao(context).upgradeTable(db, oldVersion, newVersion);
			new AppContainer(context).upgradeTable(db, oldVersion, newVersion);
		}catch (Exception e) {
			// As in onCreate, a failure rolls back the transaction and the stored version stays at
			// oldVersion, so the whole upgrade is attempted again on the next open.
			throw new RuntimeException(e);
		}
	} 

	public GiftCardDao getGiftCardDao(){
		return new GiftCardDao(context);
	}

	public FeedbackDao getFeedbackDao(){ 
		return new FeedbackDao(context);
	}

	public ReferralDao getReferralDao(){ 
		return new ReferralDao(context);
	}

	public MenuDao getMenuMasterDao(){
		return new MenuDao(context); 
	}
	
	public MenuItemPriceTable getMenuItemPriceTable(){
		return new MenuItemPriceTable(context);
	}

	public MenuOptionTable getMenuOptionTable(){
		return new MenuOptionTable(context);
	}

	public OrderCommentDao getOrderCommentDao(){
		return new OrderCommentDao(context);
	}

	public ProfileDao getProfileDao(){
		return new ProfileDao(context);
	}

	public CartDao getCartDao(){
		return new CartDao(context);
	}

	public PaymentSettingsDao getPaymentSettingsDao(){
		return new PaymentSettingsDao(context);
	}

	public DeliveryDao getDeliveryDao(){
		return new DeliveryDao(context);
	}

	public AddressDao getAddressDao(){
		return new AddressDao(context);
	}

	public ValueDao getValueDao(){
		return new ValueDao(context);
	}

	public AppContainer getAppContainer(){
		return new AppContainer(context);
	}
}
