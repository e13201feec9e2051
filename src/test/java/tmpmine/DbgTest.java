package tmpmine;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;
import com.u6u.client.bargain.*;
import com.u6u.client.bargain.activity.*;
public class DbgTest extends AppTestCase {
	@Test public void t() {
		System.out.println("T0 " + System.currentTimeMillis());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		System.out.println("T1 " + System.currentTimeMillis());
		MineActivity mine = open(MineActivity.class, new Intent());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		System.out.println("click " + mine.findViewById(R.id.login_btn).performClick() + " " + mine.findViewById(R.id.login_btn).getVisibility());
		System.out.println("next " + org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity());
	}
}
