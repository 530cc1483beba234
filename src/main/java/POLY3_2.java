// A triangle on screen: the x and y of its three corners.
public class POLY3_2 {
 /**
  * Index i of x and y together gives one corner, 0 to 2.
  */
 int x[]=new int[3];
 int y[]=new int[3];
}
