// Prints the answer of QualityServiceImpl.parse to the request JSON given as the first argument.
import net.peltevel.videoplatform.service.impl.QualityServiceImpl;

public class Example {
	public static void main(String[] args) {
		System.out.println(new QualityServiceImpl().parse(args[0]));
	}
}
