package fragments;

import android.view.View;

/**
 * Click handler that opens the activity's menu.
 */
class TimelineFragment$1 implements View.OnClickListener
{
    final fragments.TimelineFragment this$0;
    
    TimelineFragment$1(fragments.TimelineFragment this$0)
    {
        this.this$0 = this$0;
    }
    
    @Override
    public void onClick(View v)
    {
        // Always passes true, so each tap opens the menu.
        this.this$0.mActivity.menuToggle(true);
    }
}
