/*
 * Shows a registration gift popup whose texts, image and premium button come from a nested map
 * supplied by TrialViewModel. In onCreate, the view model is set up before initPayment and
 * initRegistrationGift, since both use it. The premium button either starts an in-app purchase
 * through the view model's paymentManager or opens PremiumPurchaseActivity. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, closes the popup when a premium
 * purchase succeeds.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.RegistrationGiftPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView

class RegistrationGiftActivity : DisposableActivity() {

	private lateinit var binding: RegistrationGiftPopupBinding
	lateinit var viewModel: TrialViewModel

	/**
	 * Closes the popup only for the "premium_purchase_success" action, which is the action the
	 * filter in onCreate registers.
	 */
	private val receiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent) {
			if (intent.action == "premium_purchase_success") {
				finish()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		binding = DataBindingUtil.setContentView(this, R.layout.registration_gift_popup)
		// Must run first: the lines below and the binding's viewModel variable read the field this
		// sets.
		setUpViewModel()
		viewModel.initPayment(this)
		val sntFilter = IntentFilter("premium_purchase_success")
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, sntFilter)
		initRegistrationGift()
	}

	private fun setUpViewModel() {
		viewModel = ViewModelProviders.of(this).get(TrialViewModel::class.java)
		// Adding the view model as a lifecycle observer lets it react to this activity's lifecycle
		// events.
		lifecycle.addObserver(viewModel)
		binding.viewModel = viewModel
	}

	//Fetch the registration gift config and set up the click handlers
	private fun initRegistrationGift() {
		val lo = viewModel.fetchRegistrationGiftData()
		// If the map is null or has no "ihr-gift" entry, the texts and image keep their layout
		// defaults and the premium button gets no click handler. The other handlers below are
		// still set.
		if (lo != null && lo.containsKey("ihr-gift")) {
			val ihr = lo["ihr-gift"] as HashMap<String, Any>
			val premiumBtnDetail = ihr["premium-btn"] as HashMap<String, Any>
			loadGiftImageAndTitle(ihr)
			setUnlimitedButton(premiumBtnDetail)
		}
		findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener {
			TermsAndConditionsActivity.start(this@RegistrationGiftActivity)
		}
		findViewById<XMLTypefaceTextView>(R.id.cancel_anytime).setOnClickListener {
			this@RegistrationGiftActivity.finish()
		}
		// Any touch on the main layout closes the popup and consumes the event.
		findViewById<ConstraintLayout>(R.id.mainLayout).setOnTouchListener { _, _ ->
			this@RegistrationGiftActivity.finish()
			true
		}
	}

	//Load the gift image, title, subtitle and thanks button text
	private fun loadGiftImageAndTitle(ihr: HashMap<String, Any>) {
		// Kotlin's toString on a missing value gives the text "null", so an absent key shows that
		// text rather than failing.
		var title = ihr["title"].toString()
		var subTitle = ihr["subtitle"].toString()
		var imageUrl = ihr["imageUrl"].toString()
		findViewById<XMLTypefaceTextView>(R.id.thanksMsg).text = title
		findViewById<XMLTypefaceTextView>(R.id.measurementGift).text = subTitle
		var thanksBtnDetail = ihr["thanks-btn"] as HashMap<String, Any>
		val text = thanksBtnDetail["text"].toString()
		findViewById<XMLTypefaceTextView>(R.id.startMeasurements).text = text

		PicassoImageLoader
				.getInstance()
				.load(imageUrl)
				.placeholder(R.drawable.ihr_gift_box)
				.into(findViewById<ImageView>(R.id.giftImage))
	}

	//Initialize the premium button text and click event
	private fun setUnlimitedButton(premiumBtnText: HashMap<String, Any>?) {
		// The caller passes a map taken from "ihr-gift", so the !! assumes "premium-btn" was
		// present.
		val url = premiumBtnText!!["url"].toString()
		val text = premiumBtnText["text"].toString()

		findViewById<XMLTypefaceTextView>(R.id.getUnlimited).text = text

		//Purchase the product named after "=" in the url, otherwise open the premium screen
		findViewById<XMLTypefaceTextView>(R.id.getUnlimited).setOnClickListener {
			if (url.startsWith("/asset/purchase?productIdentifier")) {
				// For example, "/asset/purchase?productIdentifier=abc" splits into
				// ["/asset/purchase?productIdentifier", "abc"], so "abc" is bought. With no "=",
				// nothing happens. With several "=", only the second piece is used.
				val list = url.split("=".toRegex()).toTypedArray()
				if (list.getOrNull(1) != null) viewModel.paymentManager.purchaseProduct(list[1], "123")
			} else {
				PremiumPurchaseActivity.start(this@RegistrationGiftActivity)
				finish()
			}
		}
	}

	override fun onDestroy() {
		// Unregisters the receiver that onCreate registered, so no broadcast reaches a destroyed
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
		super.onDestroy()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Forwards every result to paymentManager, which handles the purchase flow started by
		// purchaseProduct.
		viewModel.paymentManager.onActivityResult(requestCode, resultCode, data)
	}

	companion object {
		@JvmStatic
		fun start(context: Context, vararg intentFlags: Int?) {
			Asserts.assertNotNull("context", context)
			val intent = Intent(context, RegistrationGiftActivity::class.java)
			// Each flag is added in order, and a null entry throws at the !!.
			for (intentFlag: Int? in intentFlags) {
				intent.addFlags(intentFlag!!)
			}
			context.startActivity(intent)
		}
	}
}
