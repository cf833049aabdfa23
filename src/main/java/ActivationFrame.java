import java.awt.EventQueue;

/**
 * Start of the program. No activation key exists, so every run opens the login window as the
 * demo edition, with the demo limits in force.
 */
public class ActivationFrame {

	public static void main(String[] args) {
		EventQueue.invokeLater(() -> {
			LogInFrame lf = new LogInFrame(false);
			lf.setLocationRelativeTo(null);
			lf.setVisible(true);
		});
	}
}
