/*
 * Binds CommentData rows to item_comment views using the view-holder pattern and reports negative
 * votes through the VoteCallback given to the constructor. The vote listener is attached once,
 * when a row is inflated, and reads the comment id from the button's tag at click time. getView
 * rewrites that tag and re-enables the button on every bind, so a recycled row always votes for
 * the comment it currently shows.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.CommentData;
import be.lorrifen.tools.DateTimeUtilities;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * Implemented by the owning screen, it receives the id of the comment whose negative-vote
     * button was tapped.
     */
    public interface VoteCallback {
        void voteNegative(int commentId);
    }

    private LayoutInflater inflater;
    private List<CommentData> data;
    private VoteCallback callback;

    public CommentAdapter(Context ctx, List<CommentData> list, VoteCallback callback) {
        data = list;
        inflater = LayoutInflater.from(ctx);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the comment's own id.
        return data.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, null);
            vh.author = (TextView) convertView.findViewById(R.id.textViewCommentAuthor);
            vh.date = (TextView) convertView.findViewById(R.id.textViewCommentDate);
            vh.votes = (TextView) convertView.findViewById(R.id.textViewCommentVotes);
            vh.text = (TextView) convertView.findViewById(R.id.textViewCommentText);
            vh.imageButtonVoteNeg = (ImageButton) convertView.findViewById(R.id.imageButtonVoteNeg);
            vh.imageButtonVoteNeg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Integer comment id set in getView on each bind, so the cast
                    // matches what the row shows.
                    callback.voteNegative((Integer) v.getTag());
                    // The button is disabled after the callback fires, so the same click cannot be
                    // sent twice while the row shows this comment. A vote repeated after a rebind
                    // is refused by the screen.
                    v.setEnabled(false);
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        CommentData comment = data.get(i);
        vh.text.setText(comment.getText());
        vh.author.setText(comment.getAuthor());
        vh.date.setText(DateTimeUtilities.dateToString(comment.getTimestamp(), true));
        // The vote count field is cleared on every bind, so no count is shown.
        vh.votes.setText("");
        // Storing the id on the button is what lets the single shared listener know which comment
        // it acts on.
        vh.imageButtonVoteNeg.setTag(comment.getId());
        // A recycled row may carry the disabled state of the comment it showed before.
        vh.imageButtonVoteNeg.setEnabled(true);
        return convertView;
    }

    private class ViewHolder {
        TextView author;
        TextView date;
        TextView votes;
        TextView text;
        ImageButton imageButtonVoteNeg;
    }

}
