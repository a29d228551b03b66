package evverio.seahelp.info.boatwizard;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class P6_CascoBoat extends AppCompatActivity {
}
