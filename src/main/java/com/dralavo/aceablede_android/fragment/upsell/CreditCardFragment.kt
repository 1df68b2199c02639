/*
 * Shows a card entry form for buying the SKUs held in the shared
 * PurchaseUpsellActivity.mSelectedSkus list, totals their prices and turns a valid card into a
 * Stripe token. onCreateView reads the fragment arguments and wires the CardInputWidget so each
 * field event refreshes the purchase button. It then renders the SKU rows through showView and
 * attaches remove handlers that drop upsell SKUs from the shared list and recompute the total. A
 * purchase click runs handlePurchaseButtonClicked, which validates the card and reports every
 * outcome to the host through ICreditCardFragmentListener, set in onAttach. mProcessing blocks
 * repeat clicks while a check or token request is running, and a zero total skips Stripe entirely.
 */
package com.dralavo.aceablede_android.fragment.upsell

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.activity.PurchaseUpsellActivity
import com.dralavo.aceablede_android.purchase.ProductSku
import com.dralavo.aceablede_android.ui.DralavoTextView
import com.dralavo.aceablede_android.util.JSONUtil
import com.dralavo.aceablede_android.util.LogUtil
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import com.stripe.android.view.CardInputListener
import com.stripe.android.view.CardInputWidget
import java.util.Locale
import java.util.UUID

class CreditCardFragment : Fragment(), View.OnClickListener {
    /**
     * Walks the view tree depth-first: each TextView found gets the typeface and the small font
     * dimension in raw pixels, each ViewGroup is descended into, and any other view is left as is.
     */
    fun setTypeface(tf: Typeface, v: View) {
        if (v is TextView) {
            val tv = v
            tv.setTypeface(tf)
            tv.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.dralavo_font_new_small)
            )
        } else if (v is ViewGroup) {
            val vg = v
            for (i in 0 until vg.childCount) {
                val child = vg.getChildAt(i)
                setTypeface(tf, child)
            }
        }
    }

    /**
     * Callbacks the host activity implements; onAttach takes the attaching Context as this
     * listener.
     */
    interface ICreditCardFragmentListener {
        fun onCardValidationStarted()
        fun onCardValidationFailure(failureType: EValidationFailureType?)
        fun onPurchaseTokenGenerated(token: String)
        fun onPurchaseTokenFailure(errorMsg: String?)
        fun onBackPressed()
    }

    private var mView: View? = null
    private var mListener: ICreditCardFragmentListener? = null
    private var mCardInputWidget: CardInputWidget? = null
    private var mTotalPriceText: DralavoTextView? = null
    private var mPurchaseButton: Button? = null
    /**
     * Sum of the selected SKU prices; at zero or below no card is needed to purchase.
     */
    private var mTotalPrice = 0f
    /**
     * True from the start of card validation until a validation failure or the token callback
     * clears it; onClick ignores clicks while it is set.
     */
    private var mProcessing = false
    private var mIsTimelyUpsell = false  /*isTimelyUpsell Indicates if this purchase is from the "timely upsell" logic*/
    private var mIsPersistentUpsell = false
    private var mShowUpsellItem: Boolean = true

    /**
     * Names which card check failed; UNKNOWN covers a missing card and a card whose full check
     * fails although each single check passes.
     */
    enum class EValidationFailureType {
        NUMBER, EXPIRATION, CVC, UNKNOWN
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept so showView can inflate upsell rows later with the same parent for layout params.
        mContainer = container
        mInflater = inflater
        val root = inflater.inflate(R.layout.fragment_credit_card, container, false)
        
        val apiData = requireArguments().getString("apiData")
        JSONUtil.createObject(apiData)
        // A missing boolean argument reads as false, so neither upsell flow is assumed.
        mIsTimelyUpsell = requireArguments().getBoolean("timelyUpsell")
        mIsPersistentUpsell = requireArguments().getBoolean("persistentUpsell")
        mView = root
        if (mView != null) {
            mTotalPriceText =
                mView?.findViewById<DralavoTextView>(R.id.totalPriceText)
            mPurchaseButton = mView?.findViewById(R.id.purchaseButton)
            mCardInputWidget = mView?.findViewById<CardInputWidget>(R.id.cardInputWidget)
            mCardInputWidget!!.setCardHint("Card number")
            mCardInputWidget!!.setPostalCodeEnabled(true)
            // Every field event re-evaluates the button, so it enables as soon as number, expiry
            // and CVC all validate.
            mCardInputWidget!!.setCardInputListener(object : CardInputListener {
                override fun onFocusChange(focusField: String) {
                    updatePurchaseButton()
                }

                override fun onCardComplete() {
                    updatePurchaseButton()
                }

                override fun onExpirationComplete() {
                    updatePurchaseButton()
                }

                override fun onCvcComplete() {
                    updatePurchaseButton()
                }
            })
            val typeface: Typeface = Typeface.create("Nunito Sans", Typeface.NORMAL)
            setTypeface(typeface, mCardInputWidget!!)
            mPurchaseButton!!.setOnClickListener(this)
            // Each selected SKU adds to the total and gets rendered; for example, SKUs priced
            // 19.99 and 4.99 give 24.98, shown through setTotalPriceText.
            var totalPrice = 0f
            for (sku in PurchaseUpsellActivity.Companion.mSelectedSkus) {
                totalPrice += sku.price
                showView(sku)
            }
            mTotalPrice = totalPrice
            setTotalPriceText(mTotalPrice)
            // One-element array shared by every remove listener below, counting the upsell rows
            // still shown; when it reaches zero the whole container is hidden.
            val upsellItemCount = intArrayOf(0)

            val upsellContainer: LinearLayout? =
                mView?.findViewById<LinearLayout>(R.id.shippingUpsellItemContainer)
            // Advances only for upsell-tagged SKUs, matching how showView numbers the rows it
            // adds, so "upsell_view_$i" finds the row for this SKU.
            var i = 0
            for (sku in PurchaseUpsellActivity.Companion.mSelectedSkus) {
                if (sku.extraTag == "purchase_upsell_item") {
                    upsellItemCount[0] = upsellItemCount[0] + 1
                    val container: RelativeLayout? =
                        upsellContainer?.findViewWithTag("upsell_view_$i")
                    val removeItem: DralavoTextView? =
                        container?.findViewById(R.id.driverRecordItemRemove)
                    // The SKU id stored on the remove button identifies which SKU to drop when it
                    // is clicked.
                    removeItem?.setTag(sku.id)
                    removeItem?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The total is rebuilt from scratch, summing every SKU except the
                            // removed one; with a 10.00 item and a 5.00 upsell, removing the
                            // upsell leaves 10.00.
                            mTotalPrice = 0f
                            var skuToRemove: ProductSku? = null
                            for (selectedSku in PurchaseUpsellActivity.Companion.mSelectedSkus) {
                                if (selectedSku.id == removeItem.tag) {
                                    upsellContainer.removeView(container)
                                    skuToRemove = selectedSku
                                    upsellItemCount[0] -= 1
                                    if (upsellItemCount[0] == 0) {
                                        upsellContainer.setVisibility(View.GONE)
                                    }
                                } else {
                                    mTotalPrice += selectedSku.price
                                }
                            }
                            // Removal happens after the loop because changing the list while
                            // iterating it would throw ConcurrentModificationException.
                            if (skuToRemove != null) {
                                PurchaseUpsellActivity.Companion.mSelectedSkus.remove(
                                    skuToRemove
                                )
                                setTotalPriceText(mTotalPrice)
                                // Once the list is empty, a timely upsell disables the button and
                                // finishes the activity, a persistent upsell hands back to the
                                // host, and otherwise the button state is just refreshed.
                                if (PurchaseUpsellActivity.Companion.mSelectedSkus.size == 0 && mIsTimelyUpsell) {
                                    mPurchaseButton?.setEnabled(false)
                                    mPurchaseButton?.setAlpha(.1f)
                                    requireActivity().finish()
                                } else if (PurchaseUpsellActivity.Companion.mSelectedSkus.size == 0 && mIsPersistentUpsell) {
                                    mListener!!.onBackPressed()
                                } else {
                                    updatePurchaseButton() //otherwise refresh 'enabled' state of purchase button
                                }
                            }
                        }
                    })
                    i++
                }
            }
            updatePurchaseButton()
        }

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface makes the cast throw; the exception is
        // logged and mListener stays null, so calls through ?. then do nothing.
        try {
            mListener = context as ICreditCardFragmentListener?
        } catch (ex: ClassCastException) {
            LogUtil.logException(ex)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the detached fragment from receiving purchase button clicks.
        mPurchaseButton!!.setOnClickListener(null)
    }

    override fun onClick(v: View) {
        if (mProcessing) {
            return
        }
        if (v.getId() == R.id.purchaseButton) {
            handlePurchaseButtonClicked()
        }
    }

    private fun handlePurchaseButtonClicked() {
        // A positive total needs a card and a Stripe token; a zero total skips both.
        if (mTotalPrice > 0) {
            mProcessing = true
            mListener?.onCardValidationStarted()
            // An unfinished card gives no Card; it is reported like any other invalid card.
            val card: Card = mCardInputWidget?.getCard() ?: run {
                mProcessing = false
                mListener?.onCardValidationFailure(EValidationFailureType.UNKNOWN)
                return
            }
            // The full check runs first; on failure number, expiry and CVC are tested in that
            // order and the first failing one is reported, so a valid number with an expired date
            // gives EXPIRATION.
            if (card.validateCard()) {
                // A new Stripe client is built per purchase with the ACE publishable key, and a
                // fresh random UUID string goes with each token request; the result arrives
                // through the callback, which clears mProcessing either way.
                val stripe = Stripe(requireContext(), STRIPE_API_KEY_ACE)
                stripe.createToken(
                    card, UUID.randomUUID().toString(),
                    object : ApiResultCallback<Token> {
                        override fun onSuccess(token: Token) {
                            mProcessing = false
                            if (mListener != null) {
                                mListener?.onPurchaseTokenGenerated(token.id)
                            }
                        }

                        override fun onError(error: Exception) {
                            mProcessing = false
                            if (mListener != null) {
                                mListener?.onPurchaseTokenFailure(error.message)
                            }
                        }
                    })
            } else if (!card.validateNumber()) {
                mProcessing = false
                if (mListener != null) {
                    mListener?.onCardValidationFailure(EValidationFailureType.NUMBER)
                }
            } else if (!card.validateExpiryDate()) {
                mProcessing = false
                if (mListener != null) {
                    mListener?.onCardValidationFailure(EValidationFailureType.EXPIRATION)
                }
            } else if (!card.validateCVC()) {
                mProcessing = false
                if (mListener != null) {
                    mListener?.onCardValidationFailure(EValidationFailureType.CVC)
                }
            } else {
                mProcessing = false
                if (mListener != null) {
                    mListener?.onCardValidationFailure(EValidationFailureType.UNKNOWN)
                }
            }
        } else {
            // An empty token tells the host there is nothing to charge.
            mListener!!.onPurchaseTokenGenerated("") //just bypass stripe stuff if total price is 0.
        }
    }

    private var mContainer: ViewGroup? = null
    private var mInflater: LayoutInflater? = null
    private var mIsUpselladded: Boolean = false
    /**
     * Called once per selected SKU from onCreateView. Each call overwrites the single summary row
     * with that SKU, so it ends showing the last SKU in the list. Only the first call adds upsell
     * rows, one for every upsell-tagged SKU in the list, because mIsUpselladded is set afterwards.
     * Example: with [item, upsell], the first call adds one row tagged upsell_view_0 and the
     * second call inflates rows but adds none.
     */
    fun showView(sku: ProductSku) {
        // Formats with a literal dollar sign and two decimals in US style, so 5.5 becomes "$5.50".
        val formatted = String.format(Locale.US, "$%.2f", sku.price)
        val totalPrice = getString(R.string.string_total_price, formatted)
        // A price of zero or below is shown as "Free" instead of an amount.
        if ((sku.price > 0)) {
            mView?.findViewById<DralavoTextView?>(R.id.shippingItemPrice)?.setText(totalPrice)
        } else {
            mView?.findViewById<DralavoTextView?>(R.id.shippingItemPrice)?.setText("Free")
        }
        mView?.findViewById<DralavoTextView?>(R.id.shippingItemLabel)?.setText(sku.name)
        val upsellLayout: LinearLayout? =
            mView?.findViewById<LinearLayout?>(R.id.shippingUpsellItemContainer)
        var i = 0

        for (upsellSku in PurchaseUpsellActivity.Companion.mSelectedSkus) {

            // Inflated against mContainer only for layout params and not attached; the row is
            // added to upsellLayout explicitly below.
            val upsellView: View? = mInflater?.inflate(
                R.layout.layout_sku_upsell_item, mContainer, false
            )
            // Every inflated row is tagged, but i moves on only when a row is added, so added rows
            // are numbered 0, 1, … in upsell order.
            upsellView?.setTag("upsell_view_$i")

            if ((upsellSku.extraTag == "purchase_upsell_item" && mShowUpsellItem)) {
                val formattedUpsell = String.format(Locale.US, "$%.2f", upsellSku.price)
                val totalPriceUpsell = getString(R.string.string_total_price, formattedUpsell)
                if ((upsellSku.price > 0)) {
                    upsellView?.findViewById<DralavoTextView?>(R.id.driverRecordItemPrice)
                        ?.setText(totalPriceUpsell)
                } else {
                    upsellView?.findViewById<DralavoTextView?>(R.id.driverRecordItemPrice)
                        ?.setText("Free")
                }
                upsellView?.findViewById<DralavoTextView?>(R.id.driverRecordItemLabel)
                    ?.setText(upsellSku.name)

                upsellView?.findViewById<RelativeLayout?>(R.id.shippingDriverRecordItemLayout)
                    ?.findViewById<DralavoTextView?>(R.id.driverRecordDescriptionTextView)
                    ?.setText("")

                upsellView?.findViewById<RelativeLayout?>(R.id.shippingDriverRecordItemLayout)
                    ?.setVisibility(View.VISIBLE)

                if (!mIsUpselladded) {
                    upsellLayout?.visibility = View.VISIBLE
                    upsellLayout?.addView(upsellView)
                    i++
                }
            }
        }
        // Set after the first call so later showView calls do not add the upsell rows again.
        mIsUpselladded = true

        if ((sku.extraTag == "purchase_upsell_item")) {
            mView?.findViewById<RelativeLayout?>(R.id.shippingSummaryItemLayout)
                ?.findViewById<DralavoTextView?>(R.id.descriptionTextView)?.setText("")
        } else {
            mView?.findViewById<RelativeLayout?>(R.id.shippingSummaryItemLayout)
                ?.findViewById<DralavoTextView?>(R.id.descriptionTextView)
                ?.setText(sku.description)
        }

        // The summary row and shipping content appear only outside the timely and persistent
        // upsell flows.
        if (!mIsTimelyUpsell && !mIsPersistentUpsell) {
            mView?.findViewById<RelativeLayout?>(R.id.shippingSummaryItemLayout)
                ?.setVisibility(View.VISIBLE)
        }
        // Shipping content also needs "shipped" to be true in the SKU's JSON object.
        if (JSONUtil.getBoolean(sku.isObj, "shipped") && !mIsTimelyUpsell && !mIsPersistentUpsell) {
            mView?.findViewById<RelativeLayout?>(R.id.shippingContent)?.setVisibility(View.VISIBLE)
        }
    }


    /**
     * A positive price shows the formatted amount; zero or below shows "-" when no SKU is selected
     * and "Free" otherwise. The button label always uses the formatted amount, so 24.98 yields
     * "Pay " followed by the total-price string built from "$24.98".
     */
    private fun setTotalPriceText(price: Float) {
        val formatted = String.format(Locale.US, "$%.2f", price)
        val totalPrice = getString(R.string.string_total_price, formatted)
        if (mTotalPriceText != null) {
            if (price > 0) {
                mTotalPriceText?.text = totalPrice
            } else {
                if (PurchaseUpsellActivity.Companion.mSelectedSkus.size == 0) {
                    mTotalPriceText?.text = "-"
                } else {
                    mTotalPriceText?.text = "Free"
                }
            }
            mPurchaseButton?.text = "Pay $totalPrice"
        }
    }

    /**
     * The button enables when number, expiry and CVC each validate, or when the total is zero or
     * below; for example, a zero total with an empty card still enables it, and a disabled button
     * is dimmed to alpha 0.1.
     */
    private fun updatePurchaseButton() {
        val card: Card? = mCardInputWidget!!.card
        val isValid =
            mCardInputWidget != null && card != null && card.validateNumber() && card.validateExpiryDate() && card.validateCVC()

        val enablePurchaseButton = isValid || mTotalPrice <= 0
        mPurchaseButton?.setEnabled(enablePurchaseButton)
        if (!enablePurchaseButton) {
            mPurchaseButton?.setAlpha(.1f)
        } else {
            mPurchaseButton?.setAlpha(1f)
        }
    }

    companion object {
        /**
         * Publishable key handed to each Stripe client created in handlePurchaseButtonClicked.
         */
        var STRIPE_API_KEY_ACE: String = "YOUR_STRIPE_PUBLISHABLE_KEY_ACE"
        var STRIPE_API_KEY_IDS: String = "YOUR_STRIPE_PUBLISHABLE_KEY_IDS"
        var STRIPE_API_KEY_DEC: String = "YOUR_STRIPE_PUBLISHABLE_KEY_DEC"

        /**
         * Sets no arguments; onCreateView calls requireArguments, so the caller must supply a
         * Bundle with "apiData", "timelyUpsell" and "persistentUpsell" before the view is created.
         */
        fun newInstance(): CreditCardFragment {
            return CreditCardFragment()
        }
    }
}
