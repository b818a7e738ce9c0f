/*
 * Binds life-index suggestions to rows with an icon on a coloured circle. Titles containing "感冒"
 * or "穿衣" get their name and message rendered as HTML links to an external page for the item's
 * getCityId, and LinkMovementMethod makes those links respond to taps. Any other title is shown as
 * plain text.
 */
package unnamed;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.Weather;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

public class SuggestionAdapter extends BaseQuickAdapter<Weather.Suggestion, BaseViewHolder> {

    public SuggestionAdapter(int layoutResId, List<Weather.Suggestion> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Weather.Suggestion item) {

        // Cast to CircleImageView so setFillColor can colour the circle behind the icon.
        CircleImageView suggestionIcon = (CircleImageView) helper.getView(R.id.civ_suggesstion);

        // Matching uses contains and is checked in order, so a title holding both words takes this
        // first branch.
        if (item.getTitle().contains("感冒")) {
            String more0 = "<a href='http://www.healthweather.cn/cold/index.html?" + item.getCityId()
                    + "&?pstg_code=10125'>感冒</a>";

            Log.i("SuggestionAdapter", "convert: more0 + " + more0);

            // fromHtml turns the anchor into a clickable span, but taps reach it only after
            // setMovementMethod is set on the TextView.
            helper.setText(R.id.tvName, Html.fromHtml(more0));

            TextView tvName = (TextView) helper.getView(R.id.tvName);
            tvName.setMovementMethod(LinkMovementMethod.getInstance());

            // The message text goes inside the same link, so the whole message can be tapped as
            // well.
            String more01 = "<a href='http://www.healthweather.cn/cold/index.html?" + item.getCityId()
                    + "&?pstg_code=10125'>" + item.getMsg() + "</a>";


            Log.i("SuggestionAdapter", "convert: more01 + " + more01);

            helper.setText(R.id.tvMsg, Html.fromHtml(more01));

            TextView tvMsg = (TextView) helper.getView(R.id.tvMsg);
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (item.getTitle().contains("穿衣")) {

            String more1 = "<a href='http://e.weather.com.cn/mcy/" + item.getCityId() + ".shtml?pstg_code=10125'>穿衣</a>";


            Log.i("SuggestionAdapter", "convert: more1 + " + more1);

            helper.setText(R.id.tvName, Html.fromHtml(more1));

            TextView tvName = (TextView) helper.getView(R.id.tvName);
            tvName.setMovementMethod(LinkMovementMethod.getInstance());

            // Same layout as the first branch, but with a different page for this category.
            String more2 = "<a href='http://e.weather.com.cn/mcy/" + item.getCityId() + ".shtml?pstg_code=10125'>" + item.getMsg() + "</a>";

            Log.i("SuggestionAdapter", "convert: more1 + " + more2);
            helper.setText(R.id.tvMsg, Html.fromHtml(more2));

            TextView tvMsg = (TextView) helper.getView(R.id.tvMsg);
            tvMsg.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // Plain branch: the title and message are set as ordinary text with no link.
            helper.setText(R.id.tvName, item.getTitle());
            helper.setText(R.id.tvMsg, item.getMsg());

        }
        // Runs for every branch, so each row gets the item's background colour and icon.
        suggestionIcon.setFillColor(item.getIconBackgroundColor());
        suggestionIcon.setImageResource(item.getIcon());
    }
}
