/*
 * Declares a view that receives a card list and can be hidden.
 */
package ads4;

import android.view.View;

import java.util.List;

public interface CardsView extends com.my.target.b_2 {

    void setupCards(List<CardItem> cards);

    View getView();

    void setVisibility(int visibility);

}
