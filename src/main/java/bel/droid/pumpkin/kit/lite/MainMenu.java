/*
 * Shows the start menu of three image buttons: one opens the card editor, and the other two open
 * PumpkinGallery with a "type" extra of "clear" or "signed" to pick which saved cards to list.
 */
package bel.droid.pumpkin.kit.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class MainMenu extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainmenu);

		final ImageView bCreate = (ImageView) findViewById(R.id.mainmenu_button_create);
		bCreate.setOnClickListener(this);

		final ImageView bSeeClear = (ImageView) findViewById(R.id.mainmenu_button_view_clear);
		bSeeClear.setOnClickListener(this);

		final ImageView bSeeSign = (ImageView) findViewById(R.id.mainmenu_button_view_signed);
		bSeeSign.setOnClickListener(this);

	}

	/**
	 * Button ids are matched against the layout ids wired in onCreate; any other view is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainmenu_button_create:
			startActivity(new Intent(MainMenu.this, Constructor.class));
			break;
		case R.id.mainmenu_button_view_clear:
			startActivity(new Intent(MainMenu.this, PumpkinGallery.class)
					.putExtra("type", "clear"));
			break;
		case R.id.mainmenu_button_view_signed:
			startActivity(new Intent(MainMenu.this, PumpkinGallery.class)
					.putExtra("type", "signed"));
			break;

		default:
			break;
		}
	}
}
