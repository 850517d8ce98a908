/*
 * Shows a single TextData string in an item_text row; it takes no settings and rejects any other
 * data type in setData.
 */
package be.lorrifen.letsgo.list.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.list.items.TextData;

import java.util.Map;

public class TextHolder extends AbstractListHolder {

  private TextView textView;

  /**
   * Binds the initial data at once, so a wrong type makes construction fail with
   * UnsupportedDataException.
   */
  public TextHolder(final LayoutInflater inflater, TextData data) throws UnsupportedDataException {
    super();
    View view = inflater.inflate(R.layout.item_text, null);
    setView(view);
    textView = (TextView) view.findViewById(R.id.textViewItemText);
    setData(data);
  }

  /**
   * Settings have no effect on this row.
   */
  @Override public void setSettings(Map settings) {

  }

  @Override public boolean supportsData(ListAdaptable data) {
    return data instanceof TextData;
  }

  @Override public void setData(ListAdaptable data) throws UnsupportedDataException {
    if(!supportsData(data)) {
      throw new UnsupportedDataException("MOCK");
    }
    textView.setText(((TextData) data).getText());
  }
}
