package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

/**
 * The title-less plans container shown as a dialog: the trial offer (type 7) while the offer
 * window is open (ContainerActivity.isAdWindowOpen).
 */
public class DialogContainerActivity extends TitleLessContainerActivity {
}
