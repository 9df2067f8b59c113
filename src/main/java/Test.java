/*
 * Sets up the game canvas with start, about and exit commands, starts its runnable to launch the
 * repaint loop, and shows a start alert. Start and restart reset the canvas flags and show it,
 * exit stops repainting and ends the MIDlet, and about shows an info alert. MessageBox is how the
 * canvas reports errors and the end of a game.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Test extends MIDlet implements CommandListener
{
	private Command startCom = new Command("开始游戏",Command.SCREEN,1);
	private Command aboutCom = new Command("关于",Command.SCREEN,1);
	private Command exitCom = new Command("退出",Command.EXIT,1);
	private Command reStartCom = new Command("重新开始",Command.SCREEN,1);
	/**
	 * Built as a field initializer, so the canvas and its audio thread exist before startApp runs.
	 */
	private MainC100 mainImage = new MainC100(this);
	public void init()
	{
		mainImage.setFullScreenMode(true);
		mainImage.addCommand(startCom);
		mainImage.addCommand(aboutCom);
		mainImage.addCommand(exitCom);
		mainImage.setCommandListener(this);
	}
	protected void destroyApp(boolean unconditional){}
	protected void pauseApp(){}
	protected void startApp() throws MIDletStateChangeException 
	{
		init();
		try
		{
			// run only starts the repaint thread and returns; repainting stays idle until a start
			// command sets isStart.
			new Thread(mainImage).start();
		}
		catch(Exception e){}
		Alert alert = new Alert("王小明");
		alert.setString("是男人就下100层\n\r手机版 v1.0\n\r作者：王小明");
		alert.addCommand(startCom);
		alert.addCommand(exitCom);
		alert.setCommandListener(this);
		Display.getDisplay(this).setCurrent(alert);
	}
	public void commandAction(Command c,Displayable d)
	{
		if(c == exitCom)//退出
		{
			mainImage.isStart = false;
			destroyApp(false);
			notifyDestroyed();
		}
		else if(c == reStartCom || c == startCom)//重新开始
		{
			// init makes the next paint rebuild the rows, the position and the counters; isStart
			// resumes repainting. Both are set before the canvas is shown, so its first paint
			// does not replay the last frame of a game that is over.
			mainImage.init = true;
			mainImage.isStart = true;
			Display.getDisplay(this).setCurrent(mainImage);
		}
		else if(c == aboutCom)//关于
		{
			Alert alert = new Alert("关于");
			alert.setType(AlertType.INFO);
			alert.setString("是男人就下100层\n\r手机版 v1.0\n\r作者：王小明");
			Display.getDisplay(this).setCurrent(alert);
		}
	}
	/**
	 * The alert's listener is this MIDlet, so its restart command goes back through commandAction
	 * and starts a new game.
	 */
	public void MessageBox(String title,String content) 
	{
		Alert alert = new Alert(title);
		alert.setString(content);
		alert.addCommand(exitCom);
		alert.addCommand(reStartCom);
		alert.setCommandListener(this);
		Display.getDisplay(this).setCurrent(alert);
	}
}
