package evverio.seahelp.info.userwizard;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class E1_NameMemberActivity extends AppCompatActivity {
}
