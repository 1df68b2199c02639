package com.dralavo.aceablede_android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.prototype.ListOrderFromBank;
import com.dralavo.aceablede_android.prototype.ListRevealNextBlank;
import com.dralavo.aceablede_android.prototype.ListTapReorderFromBank;

/**
 * Host of the quiz prototypes; the extra "prototypeType" (EPrototypeType, ORDER_FROM_BANK when
 * absent) picks one. The prototype puts its toolbar into this screen's toolbarLayout.
 */
public class PrototypeActivity extends DralavoFragmentActivity
{
    public enum EPrototypeType
    {
        ORDER_FROM_BANK,
        REVEAL_NEXT_BLANK,
        TAP_REORDER_FROM_BANK
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prototype);

        //NOTE: the prototypes retain their instance, so a rebuilt activity gets them back.
        if (savedInstanceState == null)
        {
            // Used when the extra is missing or holds ORDER_FROM_BANK.
            Fragment prototype = new ListOrderFromBank();
            // Enum constants come back as the same objects, so == selects the matching prototype.
            if (getIntent().getSerializableExtra("prototypeType") == EPrototypeType.REVEAL_NEXT_BLANK)
                prototype = new ListRevealNextBlank();
            else if (getIntent().getSerializableExtra("prototypeType") == EPrototypeType.TAP_REORDER_FROM_BANK)
                prototype = new ListTapReorderFromBank();

            addFragment(prototype, R.id.fragmentLayout);
        }
    }
}
