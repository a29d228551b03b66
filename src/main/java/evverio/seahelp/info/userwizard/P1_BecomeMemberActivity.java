package evverio.seahelp.info.userwizard;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class P1_BecomeMemberActivity extends AppCompatActivity {
}
