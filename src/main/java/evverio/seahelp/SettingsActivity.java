package evverio.seahelp;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class SettingsActivity extends AppCompatActivity {
}
