// One row slot of a triangle's scanline hull: the edge's x and its texture and depth values there.
public class PL {
 int x,mapx,mapy,mapz;
}
