package fragments;

import android.view.View;

class TimelineFragment$2 implements View.OnClickListener
{
    final fragments.TimelineFragment this$0;
    
    TimelineFragment$2(fragments.TimelineFragment this$0)
    {
        this.this$0 = this$0;
    }
    
    @Override
    public void onClick(View v)
    {
        // The progress bar is shown first, so it is visible while GetFeed runs.
        this.this$0.mProgressBar.setVisibility( View.VISIBLE );
        this.this$0.GetFeed();
    }
}
