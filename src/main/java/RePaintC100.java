//重绘线程
public class RePaintC100 extends Thread
{
	private MainC100 mainC100 = null;
	public RePaintC100(MainC100 mainC100)
	{
		super();
		this.mainC100 = mainC100;
	}
	public RePaintC100(String name)
	{
		super(name);
	}
	public RePaintC100(Runnable target)
	{
		super(target);
	}
	public RePaintC100(Runnable target, String name)
	{
		super(target, name);
	}
	public void run()
	{
		// Polls every 50 ms and repaints only while isStart is true; the loop never exits, so
		// setting isStart true again resumes drawing.
		while(true)
		{
			try
			{
				if(mainC100.isStart)
					mainC100.repaint();
				sleep(50);
			}
			catch(Exception e){}
		}	
	}
}
