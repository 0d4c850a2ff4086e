/*
 * Holds four PISpace values and writes them to a binary stream in the fixed order n, p1, p2, p3.
 */
package lorneVio;

import java.io.DataOutputStream;
import java.io.IOException;

class Triangle {
	PISpace n;
	PISpace p1;
	PISpace p2;
	PISpace p3;
	public Triangle(PISpace _n, PISpace _p1, PISpace _p2, PISpace _p3) {
		n = _n;
		p1 = _p1;
		p2 = _p2;
		p3 = _p3;
	}
	public void writeOut(DataOutputStream dos) throws IOException {
		n.writeOut(dos);
		p1.writeOut(dos);
		p2.writeOut(dos);
		p3.writeOut(dos);
	}
}
