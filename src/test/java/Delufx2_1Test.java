/*
 * Checks Delufx2_1 inside an AppletHost window: its frame rate, picture orientation, animation
 * cycle, thread restart, circle plotting into pix1, and Texpoly's culling and depth test. The tri
 * helper builds triangles whose corners already hold screen positions, one depth and one texel, so
 * Texpoly runs without projection. The clear helper resets pix and zbuffer so that each check sees
 * only the triangles drawn after it.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Runs under a display (xvfb-run): the applet is hosted in the stand-in AppletHost window.
public class Delufx2_1Test {
 /**
  * Empty zbuffer value; every depth used below (400 to 1500) is far smaller than 16711680.
  */
 static final int FAR=0x00ff0000;
 Delufx2_1 d;
 AppletHost h;

 @Before public void open() {d=new Delufx2_1();h=new AppletHost(d,new String[0]);}
 /**
  * The thread is stopped only if start ran.
  */
 @After public void close() {if (d.killme!=null) d.stop();h.dispose();}

 // a triangle of one depth w, every corner reading texel (tx,10)
 polygon tri(int w,int tx,int... c)
 {
  point3d p[]=new point3d[3];
  // Same depth and texel at all corners, so any drawn pixel should carry depth w and colour
  // tex[tx+10*330].
  for (int i=0;i<3;i++) {p[i]=new point3d(0,0,0);p[i].x2d=c[2*i];p[i].y2d=c[2*i+1];p[i].z3d=w;p[i].tx=tx;p[i].ty=10;}
  return new polygon(p[0],p[1],p[2],128,128,128);
 }

 void clear() {Arrays.fill(d.pix,0);Arrays.fill(d.zbuffer,FAR);}

 @Test public void startDrawsThePictureAt25FramesASecond() throws Exception
 {
  int c=d.tex[165+70*330];
  assertEquals(255,c>>>24);
  assertTrue((c&255)>100 && (c&255)<160);
  d.start();
  Thread.sleep(1000);
  int n=d.frameNumber;
  // At 25 frames a second, one second gives about 25 frames; 28 leaves slack for timing.
  assertTrue("frames in a second: "+n,n>0 && n<=28);
  java.awt.Point o=d.getLocationOnScreen();
  assertEquals(c&255,new java.awt.Robot().getPixelColor(o.x+165,o.y+70).getBlue(),3);
 }

 @Test public void frameShowsThePictureUprightAndWavesEveryRow()
 {
  for (int y=0;y<141;y++)
   for (int x=0;x<330;x++) d.tex[x+y*330]=0xff000000+(x*255/329<<16)+(y*255/140<<8);
  d.RenderFrame();
  int l=d.pix[60+70*330],r=d.pix[270+70*330],t=d.pix[165+30*330],b=d.pix[165+110*330];
  assertTrue((l>>16&255)<(r>>16&255));
  assertTrue((t>>8&255)<(b>>8&255));
  assertNotEquals(0,d.texture[0].point[960].localZ);
 }

 @Test public void cycleTurnsComesNearerAndReturns()
 {
  int i;
  for (i=0;i<225;i++) d.RenderFrame();
  assertEquals(120,d.texture[0].zDeg);
  // 1024-1200 is -176; 25 more frames bring zDeg back to 0 and zPos to 1024.
  assertEquals(1024-1200,d.texture[0].zPos);
  for (i=0;i<25;i++) d.RenderFrame();
  assertEquals(0,d.texture[0].zDeg);
  assertEquals(1024,d.texture[0].zPos);
  assertEquals(2,d.timer);
 }

 @Test public void stopEndsTheThreadAndStartRunsANewOne() throws Exception
 {
  d.start();
  Thread t=d.killme;
  Thread.sleep(100);
  d.stop();
  t.join(2000);
  assertFalse(t.isAlive());
  assertNull(d.offImage);
  d.start();
  assertTrue(d.killme.isAlive());
  assertNotSame(t,d.killme);
 }

 @Test public void circleLandsInThe50WideBufferOffRowAndColumn0()
 {
  Arrays.fill(d.pix1,0);
  d.Circle(25,25,10,7);
  // A radius-10 circle at (25,25) hits the four points 10 away along the axes.
  for (int k:new int[]{35+25*50,15+25*50,25+35*50,25+15*50}) assertEquals(7,d.pix1[k]);
  assertEquals(0,d.pix1[25+25*50]);
  d.Circle(0,0,5,9);
  // (3,4) and (4,3) lie at distance 5 from the origin.
  assertEquals(9,d.pix1[3+4*50]);
  assertEquals(9,d.pix1[4+3*50]);
  for (int k=0;k<50;k++) {assertNotEquals(9,d.pix1[k]);assertNotEquals(9,d.pix1[k*50]);}
 }

 @Test public void texpolySkipsOnlyTrianglesWithEveryCornerOff()
 {
  clear();
  d.Texpoly(tri(500,5,-100,-50,500,-50,165,400));
  // All corners fall outside the 330x141 field; moving one to (165,100) makes pixels appear.
  assertEquals(0,Arrays.stream(d.pix).filter(v->v!=0).count());
  d.Texpoly(tri(500,5,-100,-50,500,-50,165,100));
  assertTrue(Arrays.stream(d.pix).filter(v->v!=0).count()>0);
 }

 @Test public void nearerTriangleShowsWhicheverIsDrawnFirst()
 {
  d.tex[5+10*330]=0xffff0000;d.tex[200+10*330]=0xff0000ff;
  polygon near=tri(500,5,20,20,120,20,70,100),far=tri(900,200,20,30,120,30,70,110);
  clear();d.Texpoly(near);d.Texpoly(far);
  // Depth 500 beats depth 900 in either drawing order.
  assertEquals(0xffff0000,d.pix[70+50*330]);
  clear();d.Texpoly(far);d.Texpoly(near);
  assertEquals(0xffff0000,d.pix[70+50*330]);
 }

 @Test public void triangleOfOneDepthKeepsItInEveryPixelInAnyCornerOrder()
 {
  int c[][]={{40,20,120,20,70,90},{40,20,130,50,60,100}},o[][]={{0,1,2},{0,2,1},{1,0,2},{1,2,0},{2,0,1},{2,1,0}};
  int w=300;
  for (int[] t:c)
   for (int[] p:o)
   {
    clear();w+=100;
    d.Texpoly(tri(w,5,t[2*p[0]],t[2*p[0]+1],t[2*p[1]],t[2*p[1]+1],t[2*p[2]],t[2*p[2]+1]));
    int n=0;
    for (int z:d.zbuffer) if (z!=FAR) {assertEquals(w,z);n++;}
    assertTrue(n>1000);
   }
 }
}
