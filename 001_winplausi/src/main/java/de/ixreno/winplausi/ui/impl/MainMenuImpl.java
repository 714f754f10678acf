/*
 * Builds a Swing menu bar from five menus produced by an injected MainMenuService and holds five
 * injected ActionListeners that are returned through the MainMenu getters. Spring calls
 * afterPropertiesSet once the setters have run, and that call only queues the menu construction on
 * the event dispatch thread. getMainMenu therefore returns null until the queued task has
 * executed. Marking entries active or inactive is handed straight to the same service.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.ui.MainMenu;
import de.ixreno.winplausi.ui.service.MainMenuService;

import java.awt.event.ActionListener;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.springframework.beans.factory.InitializingBean;

public class MainMenuImpl implements InitializingBean, MainMenu
{
	private ActionListener fileMenuListener;
	private ActionListener editMenuListener;
	private ActionListener plausiMenuListener;
	private ActionListener helpMenuListener;
	private ActionListener viewMenuListener;
	
	private JMenuBar mainMenu;
	
	private MainMenuService helper;

	@Override
	public void afterPropertiesSet()
	{
		// Deferring init keeps Swing component creation on the event dispatch thread; helper must
		// be set by then, because init calls it without a null check.
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				init ();
			}
		});
	}
	
	@Override
	public void changeActiveForMarkedEntries (boolean active)
	{
		helper.changeActiveForMarkedEntries(active);
	}
	
	private void init()
	{
		mainMenu = new JMenuBar();
		
		// The add order fixes the left-to-right order in the bar: file, edit, plausi, help, view.
		mainMenu.add(helper.createFileMenu());
		mainMenu.add(helper.createEditMenu());
		mainMenu.add(helper.createPlausiMenu());
		mainMenu.add(helper.createHelpMenu());
		mainMenu.add(helper.createViewMenu());
	}
	
	@Override
	public JMenuBar getMainMenu()
	{
		return mainMenu;
	}
	
	public void setEditMenuListener (ActionListener editMenuListener)
	{
		this.editMenuListener = editMenuListener;
	}

	public void setFileMenuListener (ActionListener fileMenuListener)
	{
		this.fileMenuListener = fileMenuListener;
	}
	
	public void setHelpMenuListener (ActionListener helpMenuListener)
	{
		this.helpMenuListener = helpMenuListener;
	}
	
	public void setViewMenuListener (ActionListener viewMenuListener)
	{
		this.viewMenuListener = viewMenuListener;
	}
	
	public void setPlausiMenuListener (ActionListener plausiMenuListener)
	{
		this.plausiMenuListener = plausiMenuListener;
	}
	
	@Override
	public ActionListener getFileMenuListener()
	{
		return fileMenuListener;
	}
	
	@Override
	public ActionListener getEditMenuListener()
	{
		return editMenuListener;
	}
	
	@Override
	public ActionListener getPlausiMenuListener()
	{
		return plausiMenuListener;
	}
	
	@Override
	public ActionListener getHelpMenuListener()
	{
		return helpMenuListener;
	}
	
	@Override
	public ActionListener getViewMenuListener()
	{
		return viewMenuListener;
	}
	
	public void setHelper (MainMenuService helper)
	{
		this.helper = helper;
	}
}
