/*
 * Runs the falling-platform game on one canvas, which a separate repaint thread redraws while
 * isStart is true. On the first paint after init is set, paint loads images, fills the row table,
 * places the player and reads the best layer count. Every later paint moves the player from the
 * key flags, resolves contact with the row under the feet, draws, then applies the fall and
 * scrolls the rows up. When the feet pass the bottom or anima reaches zero, paint saves any new
 * best and shows the end alert through the MIDlet.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainC100 extends Canvas implements Runnable
{
	private Test parent;
	private boolean left = false; 
	private boolean right = false;
	private int x;
	private int y;
	private final int bordNum = 11;
	private int x_Min;
	private int x_Max;
	private int y_Min;
	private int y_Max;
	private Image animaImage;
	private Image renImage;
	private Image bordLeft;
	private Image bordRight;
	private Image topImage;
	private Image top1Image;
	private Image leftImage;
	private Image bottomImage;
	/**
	 * Board images by type 0 to 5; types 1, 3, 4 and 5 have three frames, and the single type 0
	 * image sets the board width and height used for placement and contact.
	 */
	private Image[][] boxImage = new Image[6][];
	private AudioPlay audioPlay;
	/**
	 * box1 and box3 advance only while the player is on such a board; box4 and box5 advance each
	 * time any board of their type is drawn, so two such rows step them twice a frame.
	 */
	private int box1 = 0;
	private int box3 = 0;
	private int box4 = 0;
	private int box5 = 0;
	private int bord_y = 0;
	/**
	 * One entry per row, index 0 at the bottom: vertical slot 0 or 1 (-1 for an empty row), x
	 * offset from x_Min, and board type 0 to 5.
	 */
	private int box[][] = new int[bordNum][3];
	public boolean init = true;
	public boolean isStart = false;
	public boolean isOn = true;
	private Random rand = new Random();
	private int num3 = 0;
	private int layer = 0;
	private int layer_Max = 0;
	private int anima = 12;
	private int r = 0;
	/**
	 * tr is the row last landed on and trl the last empty row counted; both go up by one when the
	 * table shifts, so they keep naming the same row.
	 */
	private int tr = 0;
	private int trl = 0;
	private final String RecordStoreName = "C100layer";
	public MainC100(Test parent)
	{
		this.parent = parent;
		audioPlay = new AudioPlay(parent.getClass());
	}
	protected void paint(Graphics g)
	{
		//初始化
		if(init)
		{
			try
			{
				renImage = Image.createImage("/png/ren.png");
				animaImage = Image.createImage("/png/anima.png");
				bordLeft = Image.createImage("/png/bord_left.png");
				bordRight = Image.createImage("/png/bord_right.png");
				boxImage[0] = new Image[]
					{
						Image.createImage("/png/box1.png")
					};
				boxImage[1] = new Image[]
					{
						Image.createImage("/png/box2.png"),
						Image.createImage("/png/box21.png"),
						Image.createImage("/png/box22.png")
					};
				boxImage[2] = new Image[]
					{
						Image.createImage("/png/box3.png")
					};
				boxImage[3] = new Image[]
					{
						Image.createImage("/png/box4.png"),
						Image.createImage("/png/box41.png"),
						Image.createImage("/png/box42.png")
					};
				boxImage[4] = new Image[]
					{
						Image.createImage("/png/box5.png"),
						Image.createImage("/png/box51.png"),
						Image.createImage("/png/box52.png")
					};
				boxImage[5] = new Image[]
					{
						Image.createImage("/png/box6.png"),
						Image.createImage("/png/box61.png"),
						Image.createImage("/png/box62.png")
					};
				topImage = Image.createImage("/png/top.png");
				top1Image = Image.createImage("/png/top1.png");
				leftImage = Image.createImage("/png/left.png");
				bottomImage = Image.createImage("/png/bottom.png");
			}
			catch(Exception e){}
			rand.setSeed(System.currentTimeMillis());
			// With num3 at 0, rows 0, 1, 2 get slots 1, 0 and empty, and the pattern repeats, so
			// rows 2, 5 and 8 are empty; num3 is not reset between games, so a restart can shift
			// the pattern.
			for(int i=0;i<bordNum;i++)
			{
				if(++num3 >= 3)
				{
					box[i][0] = -1;
					box[i][1] = -1;
					box[i][2] = -1;
					num3 = 0;
				}
				else
				{
					box[i][0] = 2 - num3;
					box[i][1] = (int)(rand.nextFloat()*16) * (renImage.getWidth()/2);
					box[i][2] =(int)(rand.nextFloat()*6);
				}
			}
			// The playfield is three and a half board widths plus two border widths, centred in
			// the clip; y_Min is the top of the eleven stacked border rows.
			int xw = bordRight.getWidth()*2 + (int)(boxImage[0][0].getWidth() * 3.5);
			x_Min = (g.getClipWidth() - xw) / 2 + bordLeft.getWidth();
			x_Max = x_Min + xw - bordLeft.getWidth() * 2;
			y_Min = (g.getClipHeight() - bordLeft.getHeight() * bordNum);
			y_Max = g.getClipHeight() - bordLeft.getHeight();
			// Row 4 can be empty only when num3 carried over from an earlier game; y puts the feet
			// 2 pixels above the chosen board's top.
			if(box[4][0] < 0)
			{
				x = x_Min + box[3][1] + boxImage[box[3][2]][0].getWidth() / 2;
				y = (g.getClipHeight() - 4 * bordLeft.getHeight()) - bord_y + box[3][0] * boxImage[0][0].getHeight() - renImage.getHeight() - 2;
			}
			else
			{
				x = x_Min + box[4][1] + boxImage[box[4][2]][0].getWidth() / 2;
				y = (g.getClipHeight() - 5 * bordLeft.getHeight()) - bord_y + box[4][0] * boxImage[0][0].getHeight() - renImage.getHeight() - 2;
			}
			try
			{
				RecordStore rs = RecordStore.openRecordStore(RecordStoreName, true);
            	if(rs.getNumRecords() > 0)
            	{
            		// Record 1 holds the best layer as ASCII digits padded with zero bytes; trim
            		// drops the padding, so the bytes '5', '7', 0, 0 read back as 57.
            		byte[] buf = rs.getRecord(1);
					//记录是4个字节
					char[] cbuf = new char[4];
					cbuf[0] = (char)buf[0];
					cbuf[1] = (char)buf[1];
					cbuf[2] = (char)buf[2];
					cbuf[3] = (char)buf[3];
					layer_Max = Integer.parseInt(String.valueOf(cbuf).trim());
            	}
            	else
                	layer_Max = 0;
                rs.closeRecordStore();
			}
			catch(Exception e)
			{
				layer_Max = -1;
				parent.MessageBox("error",e.getMessage());
			}
			layer = 0;
			anima = 12;
			init = false;
			left = false;
			right = false;
		}
		//移动的时候，换人图像
		else
		{
			try
			{
				if(left)
				{
					x -= 5;
					if(x < x_Min)
						x = x_Min;
					if(isOn)
						renImage = Image.createImage("/png/ren_left_on.png");
					else
						renImage = Image.createImage("/png/ren_left_off.png");
				}
				else if(right)
				{
					x += 5;
					if(x > x_Max - renImage.getWidth())
						x = x_Max - renImage.getWidth();
					if(isOn)
						renImage = Image.createImage("/png/ren_right_on.png");
					else
						renImage = Image.createImage("/png/ren_right_off.png");
				}
				else
					renImage = Image.createImage("/png/ren.png");
			}
			catch(Exception e){}
		}
		
		g.setColor(0x000000);
		g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
		g.setColor(0x0000FFFF);
		
		//碰到顶部，掉生命
		if(y < y_Min + topImage.getHeight())
		{
			y = y_Min + topImage.getHeight() + 4;
			anima = anima - 5;
			if(anima < 0)
				anima = 0;
			audioPlay.play = 3;
		}
		
		if(y <= y_Max - renImage.getHeight() && anima > 0)//人还没落到底
		{
			// The feet's depth below y_Min plus the scroll offset, in 14-pixel bands from the top,
			// is turned into a bottom-based index; feet at y_Min with no scroll give row 10.
			r = bordNum - 1 - (y + renImage.getHeight() + bord_y - y_Min) / 14;
			if(box[r][0] >= 0)
			{
				int yc = (g.getClipHeight() - (r + 1) * bordLeft.getHeight()) - bord_y + box[r][0] * boxImage[0][0].getHeight();
				// Contact needs the feet between 2 pixels above and 6 below the board top, and any
				// horizontal overlap with the board's width.
				if((y + renImage.getHeight() >= yc-2) && (y + renImage.getHeight() < yc+7) && (x + renImage.getWidth() > x_Min + box[r][1]) && (x < x_Min + box[r][1] + boxImage[0][0].getWidth())) //人与板接触
				{
					// r differs from tr only on the first frame on a new board, so most effects
					// below happen once per landing.
					if(r != tr)
						audioPlay.play = 0;
					switch(box[r][2])
					{
					case 0://接到普通板，重新设置人的位置
						y = yc - renImage.getHeight();
						if(r != tr)
						{
							if(++anima > 12)
								anima = 12;
							audioPlay.play = 1;
						}
					break;
					// Unlike the other boards, this one adds anima and sets its sound on every
					// frame of contact; box1 = 1 starts the frame animation, which applies the
					// lift when the board is drawn.
					case 1://接到弹板，人弹起来
						y = yc - renImage.getHeight();
						box1 = 1;
						if(++anima > 12)
							anima = 12;
						audioPlay.play = 2;
					break;
					case 2://接到尖板，掉生命
						y = yc - renImage.getHeight();
						if(r != tr)
						{
							anima = anima - 5;
							if(anima < 0)
								anima = 0;
							audioPlay.play = 3;
						}
					break;
					case 3://接到弹簧，人弹起来
						if(r != tr)
						{
							y = yc - renImage.getHeight() - 4;
							if(++anima > 12)
								anima = 12;
							audioPlay.play = 4;
						}
						box3 = 1;
					break;
					case 4://向右传送
						y = yc - renImage.getHeight();
						x = x + 3;
						if(x > x_Max - renImage.getWidth())
							x = x_Max - renImage.getWidth();
						if(r != tr)
						{
							audioPlay.play = 1;
							if(++anima > 12)
								anima = 12;
						}
					break;
					case 5://向左传送
						y = yc - renImage.getHeight();
						x = x - 3;
						if(x < x_Min)
							x = x_Min;
						if(r != tr)
						{
							audioPlay.play = 1;
							if(++anima > 12)
								anima = 12;
						}
					break;
					}
					tr = r;
				}
			}
			else//能掉到空格
			{
				// trl keeps the same empty row from being counted again on later frames while the
				// player falls through it.
				if((r != tr)&&(r != trl))
				{
					layer ++;
					trl = r;
				}
			}
			for(int i=0;i<bordNum;i++)
			{
				int yc = (g.getClipHeight() - (i + 1) * bordLeft.getHeight()) - bord_y;
				g.drawImage(bordLeft,x_Min - bordLeft.getWidth(), yc, 0);//画左边
				if(box[i][0] >= 0)//画中间的板
				{
					int ycc = 0;
					Image tempImage = boxImage[0][0];
					switch(box[i][2])
					{
					case 0:
						tempImage = boxImage[0][0];
					break;
					case 1:
						if(i != r)
							tempImage = boxImage[1][0];
						else
						{
							tempImage = boxImage[1][box1];
							if(box1 > 0)
							{
								// Frames 1 and 2 play once per bounce: reaching frame 2 lifts the
								// player 1.2 heights (24 pixels for a 20-pixel image), then the
								// index wraps to 0 and stays.
								if(++box1 >= boxImage[1].length) 
									box1 = 0;
								if(box1 == 2)
									y = y - (int)(renImage.getHeight() * 1.2);
							}
						}
						ycc = boxImage[0][0].getHeight() - tempImage.getHeight();
					break;
					case 2:
						tempImage = boxImage[2][0];
						ycc = boxImage[0][0].getHeight() - tempImage.getHeight();
					break;
					case 3:
						if(i != r)
							tempImage = boxImage[3][0];
						else
						{
							tempImage = boxImage[3][box3];
							if(box3 > 0)
							{
								if(++box3 >= boxImage[3].length) 
									box3 = 0;
								ycc = (boxImage[0][0].getHeight() - tempImage.getHeight())/2;
							}
						}
					break;
					case 4:
						tempImage = boxImage[4][box4];
						if(++box4 >= boxImage[4].length) 
							box4 = 0;
					break;
					case 5:
						tempImage = boxImage[5][box5];
						if(++box5 >= boxImage[5].length) 
							box5 = 0;
					break;
					}
					g.drawImage(tempImage, x_Min + box[i][1],ycc + yc + box[i][0] * boxImage[0][0].getHeight(),0);
				}
				g.drawImage(bordRight, x_Max, yc, 0);//画右边
			}
			
			//画框架
			g.drawImage(topImage, x_Min, y_Min, 0);
			g.drawImage(top1Image, x_Min - bordLeft.getWidth(), y_Min - bordLeft.getHeight(), 0);
			g.drawImage(bottomImage, x_Min - bordLeft.getWidth(), y_Max, 0);
			g.drawImage(leftImage, x_Min - leftImage.getWidth() - bordLeft.getWidth(), y_Min - 3, 0);
			g.drawImage(leftImage, x_Max + bordLeft.getWidth(), y_Min - 3, 0);
			
			//人
			if(isStart)
				g.drawImage(renImage,x,y,0);
			
			isOn = ! isOn;
			// The player drops 4 pixels a frame while the rows rise 2, so between boards the fall
			// is 6 pixels relative to them; a board in contact snaps y back on the next frame.
			y = y + 4;
			
			bord_y = bord_y + 2;
			if(bord_y >= bordLeft.getHeight())
			{
				bord_y = 0;
				tr ++;
				trl++;
				// Copying each row up one index keeps rows in their screen places after bord_y
				// resets, and a new row enters at index 0; its slot is num3 - 1, the reverse of
				// the initial 2 - num3.
				for(int i=bordNum-1;i>0;i--)
					System.arraycopy(box[i-1], 0, box[i], 0, 3);
				if(++num3 >= 3)
				{
					box[0][0] = -1;
					box[0][1] = -1;
					box[0][2] = -1;
					num3 = 0;
				}
				else
				{
					box[0][0] = num3 - 1;
					box[0][1] = (int)(rand.nextFloat()*16) * (renImage.getWidth()/2);
					box[0][2] =(int)(rand.nextFloat()*6);
				}
			}
			
			g.drawString("层数: " + String.valueOf(layer), 60,2, 0);
			g.drawString("最高记录: " + String.valueOf(layer_Max), 60,26, 0);
			for(int i = 0;i<anima;i++)
				g.drawImage(animaImage, (i+1)*animaImage.getWidth(), 20, 0);
		}
		else//游戏结束
		{
			// With isStart false the repaint thread stops calling paint, so this branch runs until
			// a start command sets init and isStart again.
			isStart = false;
			if(layer > layer_Max)
			{
				// The layer's decimal digits go into a four-byte record padded with zeros,
				// replacing record 1 or creating it.
				try
				{
					RecordStore rs = RecordStore.openRecordStore(RecordStoreName, true);
            		byte[] buf = new byte[4];
					byte[] tbuf = String.valueOf(layer).getBytes();
					System.arraycopy(tbuf, 0, buf, 0, tbuf.length);
            		if(rs.getNumRecords() > 0)
                		rs.setRecord(1, buf, 0, buf.length);
                	else
                		rs.addRecord(buf, 0, buf.length);
                	rs.closeRecordStore();
				}
				catch(Exception e)
				{
				}
			}
			audioPlay.play = 5;
			parent.MessageBox("游戏结束","层数："+String.valueOf(layer));
		}
		
	}
	/**
	 * Only the LEFT and RIGHT game actions set a direction; any other key, or any release, clears
	 * both so the player stops.
	 */
	protected void keyPressed(int keyCode)
	{
		switch(getGameAction(keyCode))
		{
		case LEFT:
			left = true;
			right = false;
		break;
		case RIGHT:
			left = false;
			right = true;
		break;
		default:
			left = false;
			right = false;
		break;
		}
	}
	protected void keyReleased(int keyCode)
	{
		left = false;
		right = false;
	}
	public void run()
	{
		new Thread(new RePaintC100(this)).start();
	}
		
}
