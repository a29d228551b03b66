package evverio.seahelp.gasstations;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class GasStationActivity extends AppCompatActivity {
}
