/*
 * Animates a picture as a rippling, depth-buffered, texture-mapped grid mesh in a 330x141 frame,
 * with each new frame blended into the last. init allocates the pixel, texture and depth buffers,
 * copies the picture into tex and builds the mesh through LoadData. start launches run, which for
 * each frame calls RenderFrame and then shows pix through a MemoryImageSource image and an
 * off-screen buffer. RenderFrame moves the mesh points in z and hands each triangle to Texpoly,
 * which culls it and calls texpoly3. texpoly3 fills poly_hullxs and poly_hullxe row by row and
 * then draws the spans between them. stop ends the loop by clearing killme.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

public class Delufx2_1 extends Applet implements Runnable {
 /**
  * pix is the frame shown through source, pix1 keeps the previous frame for blending, tex holds
  * the grabbed picture and zbuffer holds one depth per pixel; init sizes all four to
  * picxsize*picysize ints.
  */
 int timer,pix[],pix1[],zbuffer[],tex[],cnt,cnt2,cnter;
 /**
  * Sine and cosine per whole degree; init fills indices 0..359, so lookups reduce angles with
  * %0x168 (360).
  */
 double Stab[]=new double[361];
 double Ctab[]=new double[361];
 Image Img;
 Image Img1;
 int frameNumber=-1;
 SinCos sincos= new SinCos();

 MemoryImageSource source;
 Thread killme;
 PixelGrabber grab;
 Dimension offDimension;
 Image offImage;
 Graphics offGraphics;
 MediaTracker tracker=new MediaTracker(this);
 /**
  * Holds a frame rate until init converts it to milliseconds per frame: 25 becomes 1000/25 = 40.
  */
 int delay;
 boolean pos=true;
 int picxsize;
 int picysize;

 int cnt1=1;
 int partnr;
 obj3d texture[]=new obj3d[1];
 /**
  * Per-row start (xs) and end (xe) edge data written by texpoly3: screen x plus u, v and depth in
  * 8.8 fixed point, indexed by row+200 so rows above the frame still have slots.
  */
 PL poly_hullxs[]=new PL[4000];
 PL poly_hullxe[]=new PL[4000];

 int display=1;
 String OPTION;
 URL url;


 // Textured, z-buffered triangle: edges fill the start/end hulls, then each scanline is drawn.
 void texpoly3(POLY3_2 p3,int u1,int v1,int w1,int u2,int v2,int w2,int u3,int v3,int w3)
 {
  // While edges are walked, x, u, v and depth are carried in 8.8 fixed point; while spans are
  // filled, they are carried in 16.16.
  int f0,f1,f2,top,bottom,i,j,f4,e0,e1,k=0,dx,dy,e0x,e0y,e0ue,du,dv,dw,su,sv,sw,rowofs;

  f2=2;
  // sort the vertex indices by y
  if (p3.y[0]<p3.y[1]) {f0=0;f1=1;} else {f0=1;f1=0;}
  // After these two swaps f0 is the top vertex, f1 the middle and f2 the bottom; for example y =
  // 30, 10, 20 gives f0=1, f1=2, f2=0.
  if (p3.y[f1]>p3.y[f2])   {i=f2;f2=f1;f1=i;}
  if (p3.y[f0]>p3.y[f1])   {i=f1;f1=f0;f0=i;}
  top=p3.y[f0];bottom=p3.y[f2];
  // Slopes in 16.16 from the top vertex to the middle (e0) and to the bottom (e1); the +1 keeps
  // the divisor non-zero for flat edges, since sorting makes the difference zero or more.
  e0=(((p3.x[f1]-p3.x[f0])<<16) / (p3.y[f1]-p3.y[f0]+1));
  e1=     (((p3.x[f2]-p3.x[f0])<<16) / (p3.y[f2]-p3.y[f0]+1));
  // f4 names the top and bottom pair and can only be 1, 2, 3, 5, 6 or 7; the sort example above
  // gives 1*3+0 = 3.
  f4=f0*3+f2;
  // bit n set: edge n goes into the end hull, clear: into the start hull
  switch(f4)
  {
   // Each case leaves clear only the bit of the long edge joining top and bottom, so that edge
   // goes to the start hull and the two edges through the middle vertex go to the end hull; for
   // f4=1 the long edge is edge 0 (vertex 0 to 1), so k=6.
   case 1:
   k=6;
   break;
   case 2:
   k=3;
   break;
   case 3:
   k=6;
   break;
   case 5:
   k=5;
   break;
   case 6:
   k=3;
   break;
   case 7:
   k=5;
   break;
  }
  // When the long edge leans further right than the top-to-middle edge, it is the right side, so
  // flipping the low three bits swaps every edge's hull.
  if (e1>e0) k=k^255;
  // Edge 0 runs from vertex 0 to vertex 1; its walk follows the sign of the y difference, so an
  // upward edge fills rows in reverse.
  dx=p3.x[1]-p3.x[0];
  dy=Math.abs(p3.y[1]-p3.y[0]);
  {
   if ((k & 1)==0)
   {
    j=p3.y[0];

    // A row is written only for -200 < j < picysize, which keeps j+200 inside the 4000-slot
    // arrays.
    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxs[j+200].x=p3.x[0];
	  // u, v and depth start at the first vertex's values shifted into 8.8.
	  su=u1<<8;sv=v1<<8;sw=w1<<8;


    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxs[j+200].mapx=su;
    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxs[j+200].mapy=sv;
    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxs[j+200].mapz=sw;

    // A flat edge (dy 0) records only its start vertex.
    if (dy>0)
	 {
     // x step per row in 8.8: dx 30 over dy 10 gives 7680/10 = 768, i.e. three pixels per row.
     dx<<=8;
	 e0x=dx/dy;
    if (p3.y[1]>p3.y[0]) {e0y=1;e0ue=p3.x[0]<<8;} else {e0y=-1;e0ue=p3.x[0]<<8;}
	  du=(((u2-u1)<<8)/dy)  ;
	  dv=(((v2-v1)<<8)/dy) ;
	  dw=(((w2-w1)<<8)/dy);
     // Steps one row at a time until the end vertex's row, writing the interpolated x, u, v and
     // depth for every row it reaches.
     while (j!=p3.y[1])
     {
      j+=e0y;e0ue+=e0x;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].x=e0ue>>8;
  	    su+=du;sv+=dv;sw+=dw;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapz=sw;
     }
	 }
   }
   else
   {
    // Same walk as above, but into the end hull.
    j=p3.y[0];

    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxe[j+200].x=p3.x[0];
	  su=u1<<8;sv=v1<<8;sw=w1<<8;


    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxe[j+200].mapx=su;
    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxe[j+200].mapy=sv;
    if ((j+200>0) && (j+200<picysize+200))
     poly_hullxe[j+200].mapz=sw;

    if (dy>0)
	 {
      dx<<=8;
	    e0x=dx/dy;
	    if (p3.y[1]>p3.y[0])   {e0y=1;e0ue=p3.x[0]<<8;} else {e0y=-1;e0ue=p3.x[0]<<8;}
	    du=(((u2-u1)<<8)/dy) ;
	    dv=(((v2-v1)<<8)/dy)  ;
	    dw=(((w2-w1)<<8)/dy) ;
	    while (j!=p3.y[1])
	    {
     j+=e0y;e0ue+=e0x;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].x=e0ue>>8;
	     su+=du;sv+=dv;sw+=dw;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapz=sw;
	    }
	 }
   }
  }
  // Edge 1, from vertex 1 to vertex 2, is handled like edge 0 using the second and third texture
  // values.
  dx=p3.x[2]-p3.x[1];
  dy=Math.abs(p3.y[2]-p3.y[1]);
  if ((k & 2)==0)
  {
   j=p3.y[1];

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].x=p3.x[1];
   su=u2<<8;sv=v2<<8;sw=w2<<8;


      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapz=sw;

   if (dy>0)
   {
    dx<<=8;
    e0x=dx/dy;
    if (p3.y[2]>p3.y[1])   {e0y=1;e0ue=p3.x[1]<<8;} else {e0y=-1;e0ue=p3.x[1]<<8;}
    du=((u3-u2)<<8)/dy;
    dv=((v3-v2)<<8)/dy;
    dw=((w3-w2)<<8)/dy;
    while (j!=p3.y[2])
    {
     j+=e0y;e0ue+=e0x;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].x=e0ue>>8;
     su+=du;sv+=dv;sw+=dw;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapz=sw;
    }
   }
  }
  else
  {
   j=p3.y[1];

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].x=p3.x[1];
   su=u2<<8;sv=v2<<8;sw=w2<<8;


      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapz=sw;
   if (dy>0)
   {
    dx<<=8;
    e0x=dx/dy;
    if (p3.y[2]>p3.y[1])   {e0y=1;e0ue=p3.x[1]<<8;} else {e0y=-1;e0ue=p3.x[1]<<8;}
    du=((u3-u2)<<8)/dy;
    dv=((v3-v2)<<8)/dy;
    dw=((w3-w2)<<8)/dy;
    while (j!=p3.y[2])
    {
     j+=e0y;e0ue+=e0x;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].x=e0ue>>8;
     su+=du;sv+=dv;sw+=dw;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapz=sw;
    }
   }
  }
  // Edge 2, from vertex 2 back to vertex 0, closes the triangle.
  dx=p3.x[0]-p3.x[2];
  dy=Math.abs(p3.y[0]-p3.y[2]);
  if ((k & 4)==0)
  {
   j=p3.y[2];

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].x=p3.x[2];
   su=u3<<8;sv=v3<<8;sw=w3<<8;


      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapz=sw;
   if (dy>0)
   {
    dx<<=8;
    e0x=dx/dy;
    if (p3.y[0]>p3.y[2])   {e0y=1;e0ue=p3.x[2]<<8;} else {e0y=-1;e0ue=p3.x[2]<<8;}
    du=(((u1-u3)<<8)/dy);
    dv=(((v1-v3)<<8)/dy) ;
    dw=((w1-w3)<<8)/dy ;
    while (j!=p3.y[0])
    {
     j+=e0y;e0ue+=e0x;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].x=e0ue>>8;
     su+=du;sv+=dv;sw+=dw;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxs[j+200].mapz=sw;
    }
   }
  }
  else
  {
   j=p3.y[2];

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].x=p3.x[2];
   su=u3<<8;sv=v3<<8;sw=w3<<8;


      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapz=sw;
   if (dy>0)
   {
    dx<<=8;
    e0x=dx/dy;
    if (p3.y[0]>p3.y[2])   {e0y=1;e0ue=p3.x[2]<<8;} else {e0y=-1;e0ue=p3.x[2]<<8;}
    du=(((u1-u3)<<8)/dy);
    dv=(((v1-v3)<<8)/dy);
    dw=(((w1-w3)<<8)/dy) ;
    while (j!=p3.y[0])
    {
     j+=e0y;e0ue+=e0x;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].x=e0ue>>8;
     su+=du;sv+=dv;sw+=dw;

      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapx=su;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapy=sv;
      if ((j+200>0) && (j+200<picysize+200))
       poly_hullxe[j+200].mapz=sw;
    }
   }
  }

  // fill the scanlines between the hulls
  for (j=top;j<=bottom;j++)
  {
   // Rows outside 1..picysize+99 are skipped; the per-pixel test below limits drawing further to
   // the frame.
   if ((j>0) && (j<picysize+100))
   {
    rowofs=j*picxsize;
    // Addition binds before <<, so this is (mapx+127)<<8: a 16.16 texel position plus about half a
    // texel, so the later >>16 rounds to nearest.
    u1=poly_hullxs[j+200].mapx+127<<8;
    v1=poly_hullxs[j+200].mapy+127<<8;
    w1=poly_hullxs[j+200].mapz+127<<8;
    // Span width in pixels; a width of zero or less leaves every step at 0.
    dx=poly_hullxe[j+200].x-poly_hullxs[j+200].x;
    if (dx>0){
	 // Per-pixel steps for u, v and depth in 16.16, with the subtraction again done before the
	 // shift.
	 du=(poly_hullxe[j+200].mapx-poly_hullxs[j+200].mapx<<8)/dx;
	 dv=(poly_hullxe[j+200].mapy-poly_hullxs[j+200].mapy<<8)/dx;
	 dw=(((poly_hullxe[j+200].mapz-poly_hullxs[j+200].mapz)<<8)/dx) ;}
         else
    {du=0;dv=0;dw=0;}
    for (i=poly_hullxs[j+200].x;i<=poly_hullxe[j+200].x;i++)
    {
     // A pixel is drawn only inside the frame and only when its depth is below the stored one, so
     // the nearer surface wins.
     if ((i>0) && (i<picxsize) && (j>0) && (j<picysize) && (w1>>16<zbuffer[i+rowofs]))
     {
      // The texel index uses picxsize as the row width, because tex was grabbed with the frame's
      // own dimensions.
      pix[i+rowofs]=tex[(u1>>16)+(v1>>16)*picxsize];
      zbuffer[i+rowofs]=w1>>16;
     }
     u1+=du;v1+=dv;w1+=dw;
    }
   }
  }
 }
 /**
  * Draws a circle outline in col into pix1, treated as a 50-pixel-wide grid, using the midpoint
  * method with eight-way symmetry; any point with a coordinate outside 1..49 is skipped.
  */
 public void Circle(int cx,int cy,int radius,int col)
 {int d;
 int x=0;
 int y=radius;
 if ((cx+x>0) && (cx+x<50) && (cy+y>0) && (cy+y<50)) pix1[cx+x+(cy+y)*50]=col;
 if ((cx-x>0) && (cx-x<50) && (cy+y>0) && (cy+y<50)) pix1[cx-x+(cy+y)*50]=col;
 if ((cx+x>0) && (cx+x<50) && (cy-y>0) && (cy-y<50)) pix1[cx+x+(cy-y)*50]=col;
 if ((cx-x>0) && (cx-x<50) && (cy-y>0) && (cy-y<50)) pix1[cx-x+(cy-y)*50]=col;
 if ((cx+y>0) && (cx+y<50) && (cy+x>0) && (cy+x<50)) pix1[cx+y+(cy+x)*50]=col;
 if ((cx-y>0) && (cx-y<50) && (cy+x>0) && (cy+x<50)) pix1[cx-y+(cy+x)*50]=col;
 if ((cx+y>0) && (cx+y<50) && (cy-x>0) && (cy-x<50)) pix1[cx+y+(cy-x)*50]=col;
 if ((cx-y>0) && (cx-y<50) && (cy-x>0) && (cy-x<50)) pix1[cx-y+(cy-x)*50]=col;

 // d is the midpoint decision value: a negative d keeps y, otherwise y steps inward. For radius 3,
 // d=-2 gives x=1 and d=1; next x=2, y=2 and d=2; then the loop stops, having plotted (0,3), (1,3)
 // and (2,2) mirrored eight ways.
 d=1-radius;
 while (x<y)
 {
  if (d<0) x++;
  else {x++;y--;}
  if (d<0) d=d+2*x+1;
  else d=d+2*(x-y)+1;

  if ((cx+x>0) && (cx+x<50) && (cy+y>0) && (cy+y<50)) pix1[cx+x+(cy+y)*50]=col;
  if ((cx-x>0) && (cx-x<50) && (cy+y>0) && (cy+y<50)) pix1[cx-x+(cy+y)*50]=col;
  if ((cx+x>0) && (cx+x<50) && (cy-y>0) && (cy-y<50)) pix1[cx+x+(cy-y)*50]=col;
  if ((cx-x>0) && (cx-x<50) && (cy-y>0) && (cy-y<50)) pix1[cx-x+(cy-y)*50]=col;
  if ((cx+y>0) && (cx+y<50) && (cy+x>0) && (cy+x<50)) pix1[cx+y+(cy+x)*50]=col;
  if ((cx-y>0) && (cx-y<50) && (cy+x>0) && (cy+x<50)) pix1[cx-y+(cy+x)*50]=col;
  if ((cx+y>0) && (cx+y<50) && (cy-x>0) && (cy-x<50)) pix1[cx+y+(cy-x)*50]=col;
  if ((cx-y>0) && (cx-y<50) && (cy-x>0) && (cy-x<50)) pix1[cx-y+(cy-x)*50]=col;
 }
 }

 /**
  * Copies the three points' x2d/y2d into a triangle and passes each point's tx, ty and z3d to
  * texpoly3 as u, v and depth.
  */
 public void Texpoly(polygon p3)
 {
  int i,j;
  POLY3_2 tri=new POLY3_2();

  tri.x[0]=p3.p1.x2d;
  tri.y[0]=p3.p1.y2d;
  tri.x[1]=p3.p2.x2d;
  tri.y[1]=p3.p2.y2d;
  tri.x[2]=p3.p3.x2d;
  tri.y[2]=p3.p3.y2d;

  // skip the triangle only when all three corners lie off screen
  i=0;
  for (j=0;j<3;j++)
   if ((tri.x[j]<0) || (tri.x[j]>picxsize) || (tri.y[j]<0) || (tri.y[j]>picysize)) i++;
  if (i<3)
  {
   texpoly3(tri,p3.p1.tx,p3.p1.ty,p3.p1.z3d,p3.p2.tx,p3.p2.ty,p3.p2.z3d,p3.p3.tx,p3.p3.ty,p3.p3.z3d);
  }
 }

 public void init() {
  int i;
  setBackground(Color.white);
  delay =25;
  offGraphics = null;
  // 1000/25 gives 40 ms per frame; a rate of 0 or less would fall back to 100 ms.
  delay=(delay>0) ? (1000/delay):100;
  picxsize=330;picysize=141; //field size

  // Index 360 is never filled and stays 0.0.
  for(i=0;i<360;i++){Stab[i]=Math.sin(i*Math.PI/180.0);
  Ctab[i]=Math.cos(i*Math.PI/180.0);}

  pix=new int[picxsize*picysize];
  pix1=new int[picxsize*picysize];
  tex=new int[picxsize*picysize];

  OPTION =getParameter("Frame");
  zbuffer=new int[picxsize*picysize];

  // source reads pix directly with row width picxsize; it is set to animated mode with full-buffer
  // updates.
  source = new MemoryImageSource(picxsize, picysize, pix, 0, picxsize);

  source.setAnimated(true);
  source.setFullBufferUpdates(true);

  // The picture is loaded relative to the applet's code base.
  Img1 = getImage(getCodeBase(), "dlusion.jpg");

  // grabPixels waits for the picture and writes its top-left 330x141 region into tex; an
  // interruption is ignored.
  grab=new PixelGrabber(Img1,0,0,picxsize,picysize,tex,0,picxsize);
  try{grab.grabPixels();}
  catch(InterruptedException e){}

  Img = createImage(source);
  // texpoly3 writes hull fields directly, so every slot needs its PL before the first frame.
  for (i=0;i<4000;i++) {poly_hullxs[i]=new PL();poly_hullxe[i]=new PL();}
  cnt=0;
  Font Ft = new Font("Arial",Font.BOLD,25);
  getFontMetrics(Ft);setFont(Ft);
  // LoadData relies on picxsize and picysize, which are set above.
  LoadData();
  cnt=10;
  try{url=new URL("http://www.demosite.example/gallery");}
  catch(MalformedURLException me){}
  }

  // builds a 31x31 point grid of two triangles per cell, textured with the picture
  public void LoadData()
  {
   int i,j;
   texture=new obj3d[2];
   texture[0]=new obj3d(0,0,1024,2500,5200);
   for (j=0;j<31;j++)
    for (i=0;i<31;i++)
	{texture[0].aLPt(-(picxsize>>1)+(int)(i*10.8),(picysize>>1)-(int)(j*4.548387),0);}
   for (j=0;j<30;j++)
    for (i=0;i<30;i++)
	{
	 // Point index is row*31+column; each of the 30x30 cells is split into two triangles sharing
	 // the diagonal from p+1 to p+31, 1800 triangles in all.
	 texture[0].aLP(j*31+i,j*31+i+1,j*31+i+31,128,128,128);
	 texture[0].aLP(j*31+i+31,j*31+i+32,j*31+i+1,128,128,128);
	}
   texture[0].setGNors();
   texture[0].loRotate(0,0,0,sincos);

   // Texture coordinates come from local position: localX -165 gives tx 329 and 159 gives 5, so u
   // runs right to left; localY 70 gives ty 1 and -66 gives 137.
   for (i=0;i<texture[0].numPoints;i++)
    {texture[0].point[i].setTexCords((picxsize-1-(texture[0].point[i].localX+(picxsize>>1))),(picysize)-(texture[0].point[i].localY+(picysize>>1)));}
  }

  public void RenderFrame()
  {
  int i,j,xx,yy,dist;
  // keep the last frame in pix1 and clear the frame and z buffers
  for (j=0;j<picysize;j++)
     for (i=0;i<picxsize;i++)
     {
      // The frame just shown moves to pix1 with alpha forced opaque; then pix is cleared to white
      // and each depth is reset to 0x00ff0000, which a pixel must beat to be drawn.
      pix1[i+j*picxsize]=0xff000000+(((pix[i+j*picxsize]>>16)&255)<<16)
                                +(((pix[i+j*picxsize]>>8)&255)<<8)
		                        +((pix[i+j*picxsize])&255);
      pix[i+j*picxsize]=0xFFFFFFFF;
      zbuffer[i+j*picxsize]=0x00ff0000;
     }

      // wave the grid along z
      yy=456;cnt=(int)(50*Ctab[timer%0x168]);
      for (j=0;j<31;j++)
      {xx=456;
       for (i=0;i<31;i++)
       {
        // dist shrinks with distance from the corner at xx=yy=456: the corner gets 0, and the
        // point i=j=15 (xx=yy=21) gets 870.
        dist=456-Math.abs(xx)+456-Math.abs(yy);

        // Each point's z is the wave height times the sine of dist plus the running phase cnter;
        // at timer 0 and cnter 0 the i=j=15 point gets 50*sin(870%360=150) = 25.
        texture[0].point[i+j*31].localZ=(int)(cnt*Stab[(dist+cnter)%0x168]);
        xx-=29;
       }
       yy-=29;
      }
      // timer takes only even values. Up to 400, loRotate gets all zeros; from 402 to 448 it gets
      // z 5 and tlate gets z -50; from 452 on they get -5 and 50. At 498 zDeg and timer go back to
      // 0.
      if (timer<=400)
     texture[0].loRotate(0,0,0,sincos);
    if ((timer>400) && (timer<450))    texture[0].loRotate(0,0,5,sincos);
    if (timer>450)    texture[0].loRotate(0,0,-5,sincos);
    if ((timer>400) && (timer<450))    texture[0].tlate(0,0,-50);
        if (timer>450)    texture[0].tlate(0,0,50);
    if (timer==498) {texture[0].zDeg=0;timer=0;}
    // Triangles are drawn in list order, and the depth test, not that order, decides overlaps.
    for (i=0;i<texture[0].numPolys;i++)
    {
     Texpoly(texture[0].poly[i]);
    }
    // The wave phase advances 18 degrees per frame and timer advances by 2.
    cnter+=0x12;timer+=2;
     // average the new frame with the previous one
     for (j=0;j<picysize;j++)
      for (i=0;i<picxsize;i++)
       pix[i+j*picxsize]=0xff000000+((((pix1[i+j*picxsize]>>16)&255)+((pix[i+j*picxsize]>>16)&255))>>1<<16)
	                                +((((pix1[i+j*picxsize]>>8)&255)+((pix[i+j*picxsize]>>8)&255))>>1<<8)
	                                +((((pix1[i+j*picxsize])&255)+((pix[i+j*picxsize])&255))>>1);
    }

  /**
   * Starts a render thread only when none is recorded; run keeps looping while killme still refers
   * to that thread.
   */
  public void start(){if (killme == null) {killme = new Thread(this, "Test");killme.start();}}
  /**
   * Skips the default clear before painting; the frames themselves are drawn in run.
   */
  public void update(Graphics g) {paint(g);}
  /**
   * Only creates the off-screen buffer, when it is missing or the applet size has changed; it
   * draws nothing.
   */
  public void paint(Graphics g) {
	Dimension currentSize = size();
	if (offGraphics == null ||
	currentSize.width != offDimension.width ||
	currentSize.height != offDimension.height) {
	offDimension = currentSize; offImage =
	createImage(currentSize.width, currentSize.height);
	offGraphics = offImage.getGraphics(); }
        }
  public void run() {
  // flip is the scheduled end time of the current frame, so timing does not drift when rendering
  // time varies.
  long flip= System.currentTimeMillis();
  Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
  System.gc();
  // g is fetched once and reused for every frame.
  Graphics g = getGraphics();
  while(Thread.currentThread() == killme ){          frameNumber++;
   // Same size check as paint, so a resize during animation gets a new buffer before the next
   // draw.
   Dimension currentSize = size();    if (offGraphics == null || currentSize.width != offDimension.width || currentSize.height != offDimension.height)
   {  offDimension = currentSize;
      offImage = createImage(currentSize.width, currentSize.height);
      offGraphics = offImage.getGraphics();
   }
   offGraphics.setColor(Color.white);
   flip+=delay; // each frame ends delay ms after the one before
   // Img.flush drops the image built from source, so the next draw rebuilds it from the new pix;
   // the finished off-screen image then reaches the screen in one call.
   RenderFrame();offGraphics.drawImage(Img, 0, 0, this);g.drawImage(offImage, 0,0, this);Img.flush();
   // A late frame sleeps 0 ms rather than a negative time, which Thread.sleep would reject.
   try {Thread.sleep(Math.max(0, flip-System.currentTimeMillis()));
	}catch (InterruptedException e) { getAppletContext().showStatus("EXCEPTION");}
  }
  }
  /**
   * Clearing killme ends run's loop; join waits for the current frame to finish before the
   * off-screen buffer is dropped.
   */
  public void stop(){Thread t=killme;killme=null;try {t.join();}catch (InterruptedException e) {}offImage=null;offGraphics=null;}
}
