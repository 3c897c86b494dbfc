/*
 * Runs an in-app store screen: it lists eight products, marks those the saved Session already
 * unlocks, and hands the tapped product's ID to a Google Play billing library. A row tap passes
 * through filterPurchaseRequest, then purchase. The library answers through the IBillingHandler
 * callbacks, where onProductPurchased consumes the purchase, adds coins and calls processPurchase
 * to record the unlock, swap the row icon and show a success dialog. One Session, the ListView and
 * two MediaPlayers are shared by these steps, so onCreate must build them before any tap or
 * callback, and onDestroy releases the players and the billing processor.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class MarketActivity extends Activity implements BillingProcessor.IBillingHandler
{
	/**
	 * Created and initialized in onCreate. Every billing call and onActivityResult go through it,
	 * and it is released in onDestroy.
	 */
	BillingProcessor billingProcessor;
	final String licenceKey = "YOUR_LICENSE_KEY";

	AdView activity_ad_view;
	ListView lw;

	/**
	 * mediaPlayer plays the click sound and mediaPlayer_success the purchase-complete sound; both
	 * play only when the Session's voiceOn item is "Y".
	 */
	MediaPlayer mediaPlayer,mediaPlayer_success;

	/**
	 * Holds the owned unlocks, the coin count and the sound setting. It is read when the list is
	 * built and on each tap, and written after a purchase.
	 */
	Session cur_session;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_market);


		mediaPlayer_success = MediaPlayer.create(MarketActivity.this, R.raw.award);

		cur_session = new Session(MarketActivity.this);

		// The activity is both the context and the IBillingHandler, so purchase results come back
		// to the callbacks in this class.
		billingProcessor = new BillingProcessor(this, licenceKey, this);
		billingProcessor.initialize();

		Typeface alicem_font_regular = Typeface.createFromAsset(getAssets(), "fonts/brandonregular.ttf");
		Typeface alicem_font_medium = Typeface.createFromAsset(getAssets(), "fonts/brandonmedium.ttf");
		Typeface alicem_font_bold = Typeface.createFromAsset(getAssets(), "fonts/brandonbold.ttf");

		activity_ad_view = findViewById(R.id.adView);
		// Ads are requested only when the hide-ads unlock isn't owned. Otherwise the ad view stays
		// in the layout and is only painted dark gray.
		if(!cur_session.getHideAds())
		{
			MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
			AdRequest adRequest = new AdRequest.Builder().build();
			activity_ad_view.loadAd(adRequest);
		}else{
			activity_ad_view.setBackgroundColor(Color.rgb(40,40,40));
		}

		TextView tv_header = findViewById(R.id.bildirimler_header_text);
		tv_header.setText("MARKET");
		tv_header.setTypeface(alicem_font_bold);

		mediaPlayer = MediaPlayer.create(MarketActivity.this, R.raw.select);


		setProfilePicture();

		ImageView back_button = findViewById(R.id.notifications_back_img);
		// Like onBackPressed, this starts MainActivity and finishes this activity instead of
		// popping the back stack.
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playClickSound();
				Intent i = new Intent(MarketActivity.this, MainActivity.class);
				startActivity(i);
				MarketActivity.this.finish();
			}
		});

		prepareList();
	}


	/**
	 * Each item's ID is the string sent to billing, so these IDs must match the ones handled in
	 * filterPurchaseRequest, onProductPurchased and processPurchase.
	 */
	private void prepareList()
	{
		lw= findViewById(R.id.market_items_list);
		ArrayList<MarketItem> marketItemsList = new ArrayList<MarketItem>();
		int bgColor1 = Color.parseColor("#353334");
		int bgColor2 = Color.parseColor("#353334");
		int bgColor3 = Color.parseColor("#353334");
		int bgColor4 = Color.parseColor("#353334");
		int bgColor5 = Color.parseColor("#353334");
		int bgColor6 = Color.parseColor("#353334");
		int bgColor7 = Color.parseColor("#353334");
		int bgColor8 = Color.parseColor("#353334");
		Drawable dw1 = getResources().getDrawable(R.drawable.market_50_altin_ico);
		Drawable dw2 = getResources().getDrawable(R.drawable.market_100_altin_ico);
		Drawable dw3 = getResources().getDrawable(R.drawable.market_1000_altin_ico);
		Drawable dw4 = getResources().getDrawable(R.drawable.market_5000_altin);
		Drawable dw5 = getResources().getDrawable(R.drawable.market_sinirsiz_kart_degisimi);
		Drawable dw6 = getResources().getDrawable(R.drawable.market_sinirsiz_rastgele_oyun);
		Drawable dw7 = getResources().getDrawable(R.drawable.market_reklamlari_kapat);
		Drawable dw8 = getResources().getDrawable(R.drawable.kendicevaplariniyazabilme);

		boolean isItemPurchasable1 = true;
		boolean isItemPurchasable2 = true;
		boolean isItemPurchasable3 = true;
		boolean isItemPurchasable8 = true;

		// The four one-time unlocks start as purchasable and are switched off when the Session
		// says they are owned. The four coin packs are always purchasable.
		if(!cur_session.getUnlimitedChangePowerUp())
		{
			isItemPurchasable1 = true;
		}else{
			isItemPurchasable1 = false;
		}

		if(!cur_session.getUnlimitedRandomGame())
		{
			isItemPurchasable2 = true;
		}else{
			isItemPurchasable2 = false;
		}

		if(!cur_session.getHideAds())
		{
			isItemPurchasable3 = true;
		}else{
			isItemPurchasable3 = false;
		}

		if(!cur_session.getCustomAnswersUnlocked())
		{
			isItemPurchasable8 = true;
		}else{
			isItemPurchasable8 = false;
		}

		// The first argument is the product ID, which is not the list position: mi4 has ID 7 and
		// mi6 has ID 4. Prices are display text only.
		MarketItem mi = new MarketItem(1, bgColor1, "50 Altın", "1,99", dw1, true);
		MarketItem mi2 = new MarketItem(2, bgColor2, "100 Altın", "2,99", dw2, true);
		MarketItem mi3 = new MarketItem(3, bgColor3, "1000 Altın", "11,99", dw3, true);
		MarketItem mi4 = new MarketItem(7, bgColor4, "5000 Altın", "33,99", dw4, true);
		MarketItem mi5 = new MarketItem(5, bgColor5, "Sınırsız Kart Değişimi", "10,99", dw5, isItemPurchasable1);
		MarketItem mi6 = new MarketItem(4, bgColor6, "Altınsız Rastgele Oyun", "31,99", dw6, isItemPurchasable2);
		MarketItem mi7 = new MarketItem(6, bgColor7, "Reklamları Gizle", "4,99", dw7, isItemPurchasable3);
		MarketItem mi8 = new MarketItem(9, bgColor8, "Cevap Yazabilme", "3,49", dw8, isItemPurchasable8);

		// This insertion order fixes the row positions that processPurchase passes to
		// setPurchasedIcon: 0 is ID 9, 1 is ID 6, 2 to 5 are coin packs 1, 2, 3 and 7, 6 is ID 5
		// and 7 is ID 4.
		marketItemsList.add(mi8);
		marketItemsList.add(mi7);
		marketItemsList.add(mi);
		marketItemsList.add(mi2);
		marketItemsList.add(mi3);
		marketItemsList.add(mi4);
		marketItemsList.add(mi5);
		marketItemsList.add(mi6);



		MarketItemsAdapter mia = new MarketItemsAdapter(MarketActivity.this,marketItemsList);
		lw.setAdapter(mia);

		lw.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playClickSound();
				MarketItem clickedMarketItem = (MarketItem) parent.getItemAtPosition(position);
				System.out.println("MarketActivity clicked item: " + clickedMarketItem.getItemID());
				// Ownership is checked against the Session at tap time, not read from the row's
				// icon.
				if(filterPurchaseRequest(clickedMarketItem.getItemID()))
				{
					purchase(String.valueOf(clickedMarketItem.getItemID()));
				}else{
					showErrorToast("Bu ürüne zaten sahipsin.");
				}
			}
		});

	}

	/**
	 * Returns false only for an unlock product (4, 5, 6 or 9) that the Session already marks as
	 * owned. Any other ID, including coin packs 1, 2, 3 and 7, returns true, so those packs can be
	 * bought again.
	 */
	private boolean filterPurchaseRequest(int itemID)
	{
		boolean ret = true;

		if(itemID == 4)
		{
			if(cur_session.getUnlimitedRandomGame())
			{
				ret = false;
			}
		}else if(itemID == 5){
			if(cur_session.getUnlimitedChangePowerUp())
			{
				ret = false;
			}
		}else if(itemID == 6){
			if(cur_session.getHideAds())
			{
				ret = false;
			}
		}else if(itemID == 9)
		{
			if(cur_session.getCustomAnswersUnlocked())
			{
				ret = false;
			}
		}


		return ret;
	}

	private void setProfilePicture()
	{
        ImageView notifications_player_ico = findViewById(R.id.notif_my_img);
		PlayerPhotoLoaderUtils.loadMyPhoto(getApplicationContext(), cur_session, notifications_player_ico);
	}

	private void playClickSound()
	{
		if(cur_session.getItem("voiceOn").equals("Y"))
		{
			// Rewinding the shared player lets a quick second tap restart the sound instead of
			// continuing the current playback.
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
	}

	@Override
	public void onBackPressed()
	{
		playClickSound();

		Intent i = new Intent(MarketActivity.this, MainActivity.class);
		startActivity(i);
		MarketActivity.this.finish();
	}

	/**
	 * Called by the billing library after a successful purchase flow. The purchase is consumed
	 * first, then coins are credited here and processPurchase records the rest.
	 */
	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		System.out.println("MarketActivity product purchased: " + productId);
		if(billingProcessor!=null)
		{
			billingProcessor.consumePurchase(productId);
		}

		//purchased
		if(productId!=null)
		{
			String cur_coin_count_str = cur_session.getItem("coin_count");
			// parseInt throws NumberFormatException if the stored coin_count is not a decimal
			// integer, which stops the rest of this callback. Example: a stored "120" plus the
			// 1000 pack (ID "3") is saved as "1120".
			int cur_coin_count_int = Integer.parseInt(cur_coin_count_str);

			if(productId.equals("1"))
				cur_coin_count_int+=50;
			if(productId.equals("2"))
				cur_coin_count_int+=100;
			if(productId.equals("3"))
				cur_coin_count_int+=1000;
			if(productId.equals("7"))
				cur_coin_count_int+=5000;
			// ID "6" hides the ad view at once; the persisted flag is set afterwards in
			// processPurchase.
			if(productId.equals("6"))
				activity_ad_view.setVisibility(View.INVISIBLE);

			cur_session.setItem("coin_count",String.valueOf(cur_coin_count_int));
		}
		processPurchase(productId);
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Any error code other than 1 shows a generic failure toast; code 1 passes silently.
		if(errorCode!=1) showErrorToast("Bir hata meydana geldi ve işlem tamamlanamadı.");
	}

	@Override
	public void onBillingInitialized() {
		System.out.println("MarketActivity billingProcessor initialized.");
	}

	@Override
	public void onDestroy()
	{
		if(billingProcessor!=null) {
			billingProcessor.release();
			System.out.println("MarketActivity billingProcessor destroyed.");
		}
		// Both players are created unconditionally in onCreate, so they are released here without
		// null checks.
		mediaPlayer.release();
		mediaPlayer_success.release();
		super.onDestroy();
	}

	/**
	 * Starts a purchase only when the billing service is available and supports one-time
	 * purchases. The result arrives later through onProductPurchased or onBillingError, not as a
	 * return value.
	 */
	private void purchase(String id)
	{
		if(billingProcessor == null)
		{
			showErrorToast("Google Play servisine henüz bağlanamadık :(");
		}else{
			boolean psa = BillingProcessor.isIabServiceAvailable(getApplicationContext());
			if(psa)
			{
				System.out.println("MarketActivity tab service available");
				boolean otps = billingProcessor.isOneTimePurchaseSupported();
				if(otps)
				{
					System.out.println("MarketActivity one time purchase supported");
					billingProcessor.purchase(MarketActivity.this, id);
				}else{
					showErrorToast("Google Play servisi bulunamadı :(");
				}
			}else{
				showErrorToast("Google Play servisi bulunamadı :(");
			}
		}
	}

	private void showErrorToast(String msg)
	{
		Toast.makeText(MarketActivity.this,msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The billing library gets the result of its purchase screen first; only results it
		// doesn't claim reach the default handling.
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Saves the purchase in the Session and, for the four unlocks, marks their row by list
	 * position. Exceptions from any step are printed and swallowed, so the success popup is shown
	 * even if a step throws.
	 */
	private void processPurchase(String productID)
	{
		try{
			if(productID.equals("1"))
			{
				cur_session.set50GoldsPurchase();
			}
			if(productID.equals("2"))
			{
				cur_session.set100GoldsPurchase();
			}
			if(productID.equals("3"))
			{
				cur_session.set1000GoldsPurchase();
			}
			if(productID.equals("4"))
			{
				cur_session.setUnlimitedRandomGame();
				// ID "4" was the eighth row added in prepareList, so its icon is at position 7.
				setPurchasedIcon(7);
			}
			if(productID.equals("5"))
			{
				cur_session.setUnlimitedChangePowerUp();
				setPurchasedIcon(6);
			}
			if(productID.equals("6"))
			{
				cur_session.setHideAds();
				setPurchasedIcon(1);
			}
			if(productID.equals("7"))
			{
				cur_session.set5000GoldsPurchase();
			}
			if(productID.equals("9"))
			{
				cur_session.setCustomAnswersUnlocked();
				setPurchasedIcon(0);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		showItemPurchasedPopup();

	}

	private void showItemPurchasedPopup()
	{
		if(cur_session.getItem("voiceOn").equals("Y"))
		{
			mediaPlayer_success.seekTo(0);
			mediaPlayer_success.start();
		}

		// The dialog is not cancelable, so only its button closes it; the button also plays the
		// click sound.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("Tebrikler!")
				.setMessage("Alışverişi başarılı bir şekilde tamamladın :)")
				.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						if(cur_session.getItem("voiceOn").equals("Y"))
						{
							mediaPlayer.seekTo(0);
							mediaPlayer.start();
						}
						try{
							dialog.dismiss();
						}catch(Exception e){
						}
					}
				})
				.setIcon(getResources().getDrawable(R.drawable.balloons))
				.setCancelable(false)
				.show();
	}

	/**
	 * Any exception while finding the row or its icon view is printed and otherwise ignored.
	 */
	private void setPurchasedIcon(int position)
	{
		try{
			View view = getViewByPosition(position, lw);
			ImageView ico = view.findViewById( R.id.add_to_cart_ico );
			ico.setImageResource(R.drawable.market_purchased);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * On-screen rows are reached by child index relative to the first visible position. With first
	 * visible 2 and four children, positions 2 to 5 map to children 0 to 3, so pos 5 gives child
	 * 3. Off-screen positions get a freshly built view from the adapter instead.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if ( pos < firstListItemPosition || pos > lastListItemPosition )
		{
			return listView.getAdapter().getView( pos, null, listView );
		}
		else
		{
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt( childIndex );
		}
	}
}
