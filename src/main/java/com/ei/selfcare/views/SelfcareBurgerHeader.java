/*
 * Drawer header cell that shows the current user's name as title and login as subtitle; both views
 * are looked up once in the constructor.
 */
package com.ei.selfcare.views;

import android.content.Context;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.selfcare.R;
import com.ei.selfcare.bo.InfosUtilisateur.User;
import com.ei.views.recycler.EIRecyclerCellView;

public class SelfcareBurgerHeader extends EIRecyclerCellView {
	private final TextView   userName_TV;
	private final TextView   login_TV;

	public SelfcareBurgerHeader(Context context) {
		super(context, R.layout.selfcare_drawer_header);
        userName_TV = (TextView) findViewById(R.id.title);
        login_TV = (TextView) findViewById(R.id.subtitle);
	}

	@Override
	public void fillWithObject(Object object, RecyclerItem item) {
		// Any other object leaves the text views unchanged.
		if (object instanceof User) {
            User user = (User) object;
            userName_TV.setText(user.getUserName());
            login_TV.setText(user.getLogin());
		}
	}
}
