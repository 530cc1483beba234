// Sine and cosine by whole degree, 0..359, for obj3d's turning.
public class SinCos {
 double s[]=new double[360];
 double c[]=new double[360];

 public SinCos()
 {
  // The index must be 0..359; for example, s[90] is 1.0 and c[180] is -1.0.
  for (int i=0;i<360;i++) {s[i]=Math.sin(i*Math.PI/180.0);c[i]=Math.cos(i*Math.PI/180.0);}
 }
}
