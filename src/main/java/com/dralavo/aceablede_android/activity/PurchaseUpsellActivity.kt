package com.dralavo.aceablede_android.activity

import android.os.Bundle
import android.view.View
import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.fragment.upsell.CreditCardFragment
import com.dralavo.aceablede_android.purchase.ProductSku
import com.dralavo.aceablede_android.purchase.PurchaseManager
import com.dralavo.core.AceCallback

/**
 * Card payment for the upsell SKUs of the loading chain's upsell check: CreditCardFragment shows
 * mSelectedSkus, and the card token it makes ("" for a zero total) is sent with the selected SKUs
 * to the server. Intent extras "apiData" (String), "timelyUpsell" and "persistentUpsell" (Boolean)
 * are handed to the fragment.
 */
class PurchaseUpsellActivity : DralavoFragmentActivity(), CreditCardFragment.ICreditCardFragmentListener {
    private var mProgressBar: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_upsell)
        mProgressBar = findViewById(R.id.upsellProgressBar)

        // A recreated activity gets its fragment back from the FragmentManager
        if (savedInstanceState == null) {
            // A copy, so SKUs the fragment removes stay in PurchaseManager's list. Each fresh
            // start replaces the previous selection.
            mSelectedSkus = ArrayList(PurchaseManager.getInstance().getUpsellSkus())
            val args = Bundle()
            // A missing apiData is passed on as the "null" text.
            args.putString("apiData", intent.getStringExtra("apiData") ?: "null")
            args.putBoolean("timelyUpsell", intent.getBooleanExtra("timelyUpsell", false))
            args.putBoolean("persistentUpsell", intent.getBooleanExtra("persistentUpsell", false))
            val fragment = CreditCardFragment.newInstance()
            fragment.arguments = args
            addFragment(fragment, R.id.fragmentLayout)
        }
    }

    override fun onCardValidationStarted() {
        mProgressBar?.visibility = View.VISIBLE
    }

    override fun onCardValidationFailure(failureType: CreditCardFragment.EValidationFailureType?) {
        mProgressBar?.visibility = View.GONE
        val message = when (failureType) {
            CreditCardFragment.EValidationFailureType.NUMBER -> R.string.string_upsell_card_number_invalid
            CreditCardFragment.EValidationFailureType.EXPIRATION -> R.string.string_upsell_card_expiry_invalid
            CreditCardFragment.EValidationFailureType.CVC -> R.string.string_upsell_card_cvc_invalid
            else -> R.string.string_upsell_card_invalid
        }
        showToast(getString(message))
    }

    override fun onPurchaseTokenGenerated(token: String) {
        mProgressBar?.visibility = View.VISIBLE
        // Reads the shared companion list when the token arrives, so removals the fragment made
        // are included.
        PurchaseManager.getInstance().requestUpsellPurchase(token, mSelectedSkus, object : AceCallback<Boolean>() {
            override fun onInvoke(retval: Boolean?, error: String?) {
                mProgressBar?.visibility = View.GONE
                // A null retval counts as failure.
                if (retval == true) {
                    showToast(getString(R.string.string_upsell_purchase_complete))
                    finish()
                } else {
                    showToast(getString(R.string.string_upsell_payment_failed, error))
                }
            }
        })
    }

    override fun onPurchaseTokenFailure(errorMsg: String?) {
        mProgressBar?.visibility = View.GONE
        // A null message becomes empty text in the toast.
        showToast(getString(R.string.string_upsell_payment_failed, errorMsg ?: ""))
    }

    // Back, from the device or from the fragment, closes the screen
    override fun onBackPressed() {
        finish()
    }

    /**
     * Lives as long as the process, not the activity. It is shared by every instance of this
     * screen.
     */
    companion object {
        // The SKUs being bought; CreditCardFragment reads and removes from it
        var mSelectedSkus: MutableList<ProductSku> = ArrayList()
    }
}
