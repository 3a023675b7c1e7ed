/*
 * Hosts a set of virtual sessions inside an applet, or inside a plain frame when started through
 * main, and drives their connections together with the menu bar, tool bar and status bar around
 * them. init reads configuration from applet parameters or a Properties map and registers the
 * scheme handlers. Given a URI or profile location, prepareProfile builds a ResourceProfile and
 * picks or creates the session that doConnect later connects on a background thread. Sessions live
 * in the shared virtualSessions vector and are shown either directly or in a TabbedPanel. Each
 * selection change rebuilds the action components and status bar, then notifies listeners and,
 * once LiveConnect has a window handle, page JavaScript. init must run before start, which acts
 * only after init has set canStart.
 */
package com.sshtools.applet;

import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.profile.SchemeOptions;
import com.sshtools.profile.URI;
import com.sshtools.ui.GlobalUIUtil;
import com.sshtools.ui.awt.ActionBar;
import com.sshtools.ui.awt.ActionButton;
import com.sshtools.ui.awt.ActionMenu;
import com.sshtools.ui.awt.ActionMenuBar;
import com.sshtools.ui.awt.MultilineLabel;
import com.sshtools.ui.awt.OptionDialog;
import com.sshtools.ui.awt.Separator;
import com.sshtools.ui.awt.TabbedPanel;
import com.sshtools.ui.awt.UIUtil;
import com.sshtools.ui.awt.tooltips.ToolTipManager;
import com.sshtools.util.SortComparator;
import com.sshtools.util.Util;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.VirtualSessionManagerListener;
import com.sshtools.virtualsession.VirtualSessionTransport;
import com.sshtools.virtualsession.status.StatusBar;
import com.sshtools.virtualsession.status.StatusElement;
import com.sshtools.virtualsession.status.awt.AWTStatusBar;
import com.sshtools.virtualsession.ui.commonawt.CommonAWTVirtualSessionComponent;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements VirtualSessionManager so that sessions and transports can call back into it: each
 * session receives this object through init, and each transport receives it through connect.
 */
public class AppletVirtualSessionManager extends Applet implements
  VirtualSessionManager {
  /**
   * The session that prepareProfile last chose or created; doConnect() connects this session using
   * the profile field.
   */
  private AppletVirtualSession virtualSession;
  /**
   * VirtualSessionManagerListener objects. The vector is created in init, so listeners can be
   * added only after init has run.
   */
  private Vector listeners;
  /**
   * Non-null only when the Properties constructor was used. In that case getParameter reads from
   * this map instead of the applet context, and getCodeBase returns the working directory.
   */
  private Properties otherParameters;
  /**
   * Name/value pairs taken from profile.propertyNames and profile.propertyValues. prepareProfile
   * copies them into every profile it prepares.
   */
  private Properties profileProperties;
  private TabbedPanel tabs;
  /**
   * Every managed session, in display order. When tabs exist, a session's index here matches its
   * tab index. addVirtualSession and destroy lock on this vector.
   */
  private Vector virtualSessions = new Vector();
  /**
   * Index of the tab last reported as selected, or -1 when there is none. It is used to send the
   * deselect event for the previous session when the tab selection changes.
   */
  private int lastSel = -1;
  /**
   * Holds a single component: a placeholder label, the lone session, or the tab panel.
   */
  private Panel vtSwitcher;
  private VirtualSessionListener sessionListener;
  /**
   * When true, a single session is shown without a tab strip. Tabs appear only once a second
   * session is added.
   */
  private boolean hideSingleTab;
  private ActionMenuBar menuBar;
  private ActionBar toolBar;
  private Vector actions;
  /**
   * Menus that actions can name through their MenuName value. rebuildActionComponents shows only
   * those menus that have at least one menu-bar action.
   */
  private Vector actionMenus = new Vector();
  private ResourceProfile profile;
  private String iconDisplay;
  private String textDisplay;
  private String menuBarIconDisplay;
  private Panel virtualSessionManager;
  /**
   * Non-null exactly while the manager is undocked. DockToggleAction uses it to decide which way
   * to toggle.
   */
  private Frame undockedFrame;
  private AppletAction connectAction;
  private AppletAction closeAction;
  private AppletAction dockingAction;
  private AppletAction newAction;
  /**
   * The component currently shown in vtSwitcher. setVTSwitcherComponent compares against it by
   * reference.
   */
  private Component vtSwitcherComponent;
  /**
   * Built once by createMenuPanel and then moved between the applet and the undocked frame.
   */
  private Panel menuPanel;
  private boolean allowDynamicResizing;
  private boolean allowNewConnections;
  private boolean enableLiveConnect;
  /**
   * Window handle obtained by enableVTEvents. While it is null, JavaScript event calls only print
   * a message.
   */
  private Object browser;
  /**
   * Set only by init, so a start call that arrives before init does nothing.
   */
  private boolean canStart = false;
  /**
   * Parsed connection.ticketUri parameter; null when the parameter is absent or malformed.
   */
  private URI ticketUri;
  private StatusBar statusBar;
  /**
   * The current coalescing thread. The thread's loop runs only while this field refers to it, so
   * setting the field to null stops it.
   */
  private ResizeDispatcher resizeDispatcher;
  /**
   * Quiet period in milliseconds before a coalesced resize is applied; read from
   * sessionManager.resizeDelay, default 800.
   */
  private int resizeDelay;
  /**
   * Result of the java.vendor prefix check in init. Only when this is true are dynamic resizes
   * routed through ResizeDispatcher.
   */
  private boolean msJVM;
  private String proxyURL;

  // Constructors for this class
  public AppletVirtualSessionManager() {
    // The property map exists before init so that init can clear and refill it.
    profileProperties = new Properties();
  }

  /**
   * Used by main so that parameters come from the given map rather than an applet context.
   */
  public AppletVirtualSessionManager(Properties otherParameters) {
    this();
    this.otherParameters = otherParameters;
  }

  /**
   * Has no effect until prepareURI or prepareProfileLocation has created a profile.
   */
  public void setProfileProperty(String name, String value) {
    if (profile != null) {
      profile.setApplicationProperty(name, value);
    }
  }

  /**
   * Runs the lookup inside doPrivileged, so the action runs with the applet's own permissions even
   * when the calling stack has fewer.
   */
  public void doAction(final String id) {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        doActionImpl(id);
        return null;
      }
    });
  }

  /**
   * Searches the manager's actions first, then the selected session's actions. The first action
   * whose id matches receives a synthetic ACTION_PERFORMED event whose command is the id. An id
   * that matches nothing does nothing, and so does a null session action array.
   */
  private void doActionImpl(final String id) {
    Enumeration e = actions.elements();
    AppletAction action;

    while (e.hasMoreElements()) {
      if ( (action = (AppletAction) e.nextElement()).getId().
          equals(id)) {
        action.actionPerformed(new ActionEvent(this,
            ActionEvent.ACTION_PERFORMED, id));
        return;
      }
    }
    AppletVirtualSession sel = (AppletVirtualSession) getSelectedVirtualSession();
    if (sel != null) {
      AppletAction[] a = sel.getActions();
      for (int i = 0; (a != null) && (i < a.length); i++) {
        if (a[i].getId().equals(id)) {
          a[i].actionPerformed(new ActionEvent(this,
              ActionEvent.ACTION_PERFORMED, id));
          return;
        }
      }
    }

  }

  public String getProxyURL() {
    return proxyURL;
  }

  /**
   * A menu has to be registered before rebuildActionComponents runs in order to appear on the menu
   * bar.
   */
  public void registerActionMenu(ActionMenu actionMenu) {
    actionMenus.addElement(actionMenu);
  }

  public void deregisterActionMenu(ActionMenu actionMenu) {
    actionMenus.removeElement(actionMenu);
  }

  /**
   * A request for the current size returns at once. With sessionManager.allowResize off, the plain
   * applet resize runs. With it on, msJVM sends the request to ResizeDispatcher, which coalesces
   * bursts; otherwise doResize applies the new size immediately.
   */
  public synchronized void resize(int width, int height) {
    if ( (width != getSize().width) || (height != getSize().height)) {
      synchronized (getTreeLock()) {
        if (allowDynamicResizing) {
          if (msJVM) {
            // Starts a new dispatcher if none exists yet or if the previous one has ended, for
            // example after destroy.
            if ( (resizeDispatcher == null) || !resizeDispatcher.isAlive()) {
              resizeDispatcher = new ResizeDispatcher(resizeDelay);
              resizeDispatcher.start();
            }
            resizeDispatcher.dispatch(width, height);
          }
          else {
            doResize(width, height);
          }
        }
        else {
          super.resize(width, height);
        }
      }
    }
  }

  /**
   * Invalidates the applet before resizing it, then sizes, validates and repaints the inner panel
   * before the applet itself. This lays out the session area for the new size before the applet
   * revalidates.
   */
  private void doResize(int width, int height) {
    invalidate();
    super.resize(width, height);
    virtualSessionManager.invalidate();
    virtualSessionManager.setSize(new Dimension(width, height));
    virtualSessionManager.validate();
    virtualSessionManager.repaint();
    validate();
    repaint();
  }

  /**
   * Stops the resize dispatcher, then disconnects every connected session, walking from the last
   * index down to 0.
   */
  public void destroy() {
    System.out.println("Destroying applet");
    super.destroy();
    // The field is cleared before the interrupt, so the dispatcher's loop condition is already
    // false when its sleep is broken.
    Thread dispatcher = resizeDispatcher;
    resizeDispatcher = null;
    if (dispatcher != null) {
      dispatcher.interrupt();
    }
    synchronized (virtualSessions) {
      for (int i = getVirtualSessionCount() - 1; i >= 0; i--) {
        AppletVirtualSession vs = (AppletVirtualSession) getVirtualSession(i);
        if (vs.isConnected()) {
          vs.disconnect(true, null);
        }
      }
    }
    System.out.println("Applet destroyed");
  }

  /**
   * Shows a modal error dialog titled "Error" over this applet.
   */
  private void showError(String msg) {
    OptionDialog.error(this, "Error", msg);
  }

  /**
   * Reads every parameter, builds the panels and default actions, loads scheme handlers, and
   * prepares a URI or profile. It may finish by starting a connection thread. A
   * sessionManager.resizeDelay value that is not a number throws NumberFormatException and ends
   * init early.
   */
  public void init() {
    super.init();
    profileProperties.clear();
    String[] systemPropertyNames = Util.splitString(getParameter(
        "system.propertyNames", ""), ',', '\'', '\\');
    final String[] systemPropertyValues = Util.splitString(getParameter(
        "system.propertyValues", ""), ',', '\'', '\\');
    // Names and values pair up by position, and extra names with no value are skipped. For
    // example, names "a,b" with values "1" sets only a=1.
    for (int i = 0; i < systemPropertyNames.length; i++) {
      if (i < systemPropertyValues.length) {
        System.out.println("System property " + systemPropertyNames[i] + " = " +
                           systemPropertyValues[i]);
        final int index = i;
        // Writing system properties is wrapped in doPrivileged because it can need permissions
        // that the calling code lacks.
        AccessController.doPrivileged(new PrivilegedAction() {
          public Object run() {
            System.getProperties().put(systemPropertyNames[index],
                                       systemPropertyValues[index]);
            return null;
          }

        });
      }

    }

    // From here on, start is allowed to act.
    canStart = true;
    setLayout(new GridLayout(1, 1));
    profileProperties.clear();
    String[] propertyNames = Util.splitString(getParameter("profile.propertyNames",
        ""), ',', '\'', '\\');
    String[] propertyValues = Util.splitString(getParameter(
        "profile.propertyValues", ""), ',', '\'', '\\');
    // Same positional pairing as the system properties; these pairs are only stored here and
    // applied later by prepareProfile.
    for (int i = 0; i < propertyNames.length; i++) {
      if (i < propertyValues.length) {
        System.out.println("Profile property " + propertyNames[i] + " = " +
                           propertyValues[i]);
        profileProperties.put(propertyNames[i], propertyValues[i]);
      }
    }
    // Overrides setBackground so that the menu panel, which sits outside this panel, always
    // follows its background colour.
    virtualSessionManager = new Panel(new BorderLayout()) {
      public void setBackground(Color background) {
        super.setBackground(background);
        if (menuPanel != null) {
          menuPanel.setBackground(background);
        }
      }

    };
    UIUtil.setCodeBase(getCodeBase());
    // An absent java.vendor property reads as "" and so leaves the flag false.
    msJVM = System.getProperty("java.vendor", "").startsWith("Microsoft");
    // Get the parameters
    boolean showToolBar = getParameter("sessionManager.toolBar", "true").equalsIgnoreCase(
        "true");
    boolean showMenuBar = getParameter("sessionManager.menuBar", "true").
        equalsIgnoreCase("true");
    boolean showStatusBar = getParameter("sessionManager.statusBar", "true").
        equalsIgnoreCase("true");
    allowNewConnections = getParameter("sessionManager.allowNewConnections",
                                       "true").equalsIgnoreCase("true");
    enableLiveConnect = getParameter("sessionManager.liveConnect", "false").
        equalsIgnoreCase("true");
    resizeDelay = Integer.parseInt(getParameter("sessionManager.resizeDelay",
        "800"));
    allowDynamicResizing = getParameter("sessionManager.allowResize", "false").
        equalsIgnoreCase("true");
    ToolTipManager.getInstance().setEnabled(getParameter("toolTipManager",
                                                         "true").
                                            equalsIgnoreCase("true"));
    // Colours come from parameters, falling back to black text on a pale yellow background when a
    // parameter is missing.
    ToolTipManager.getInstance().setToolTipForeground(GlobalUIUtil.stringToColor(
        getParameter("toolTipManager.foreground"), Color.black));
    ToolTipManager.getInstance().setToolTipBackground(GlobalUIUtil.stringToColor(
        getParameter("toolTipManager.background"), new Color(0xFE, 0xff, 0xC6)));

    boolean allowDockToggle = getParameter("sessionManager.allowDockToggle",
                                           "false").equalsIgnoreCase("true");
    boolean undocked = getParameter("sessionManager.undocked", "false").
        equalsIgnoreCase("true");
    iconDisplay = getParameter("sessionManager.toolBar.icons", "none");
    textDisplay = getParameter("sessionManager.toolBar.text", "selective");
    menuBarIconDisplay = getParameter("sessionManager.menuBar.icons", "small");

    // Create the default connection ActionMenu
    registerActionMenu(new ActionMenu("Connection", "Connection", 'c', 0, null));

    // Create default actions
    actions = new Vector();
    // Close and Connect are always added, while New and Docking depend on parameters. The
    // insertion order New, Close, Connect, Docking is also the item order inside each menu.
    if (allowNewConnections) {
      actions.addElement(newAction = new NewAction());
    }
    actions.addElement(closeAction = new CloseAction());
    actions.addElement(connectAction = new ConnectAction());
    if (allowDockToggle) {
      actions.addElement(dockingAction = new DockToggleAction());
    }
    // Create applet panel
    virtualSessionManager.setBackground(SystemColor.control);
    listeners = new Vector();
    // A single listener shared by every session. It keeps tab titles, action enablement and page
    // events in step with session state.
    sessionListener = new VirtualSessionListener() {
      public void titleChanged(VirtualSession session, String title) {
        if (tabs != null) {
          // The session's position in virtualSessions is used as its tab index, which holds
          // because tabs are added in the same order.
          tabs.setTitleAt(virtualSessions.indexOf(session), title);
        }
        fireVTChanged(session);
      }

      public void disconnected(VirtualSession session, Throwable exception) {
        // A disconnect changes only which actions are enabled, so setAvailableActions is enough
        // here.
        callJavaScriptMethod("eventVTDisconnected", new Object[] {session});
        // We need to update available actions after there is a disconnection
        setAvailableActions();
      }

      public void connected(VirtualSession session) {
        callJavaScriptMethod("eventVTConnected", new Object[] {session});
        // We need to rebuild all action components as some of them may
        // need to be disabled if the session is just connected.
        rebuildActionComponents();
      }

      public void dataSent(VirtualSession session, byte[] b, int len) {
      }

      public void dataReceived(VirtualSession session, byte[] b, int len) {
      }

    };

    // Adds 2 pixels above and below the session area.
    vtSwitcher = new Panel(new GridLayout(1, 1)) {

      public Insets getInsets() {
        return new Insets(2, 0, 2, 0);
      }

    };

    virtualSessionManager.add(vtSwitcher, "Center");
    // Create menu
    if (showMenuBar) {
      menuBar = new ActionMenuBar();
      menuBar.setIconType(menuBarIconDisplay);
    }
    // Tool bar
    if (showToolBar) {
      // Overrides the older insets() name of getInsets, giving the tool bar 2 pixels above it.
      Panel tb = new Panel(new BorderLayout(0, 0)) {
        public Insets insets() {
          return new Insets(2, 0, 0, 0);
        }

      };
      toolBar = new ActionBar();
      tb.add(toolBar, "Center");
      // Unlike most flags here, this comparison is case sensitive, so only "true" adds the
      // separator.
      if (getParameter("sessionManager.toolBarSeparator", "false").equals(
          "true")) {
        tb.add(new Separator(0), "South");
      }
      virtualSessionManager.add(tb, "North");
    }

    if (showStatusBar) {
      statusBar = new AWTStatusBar();
      statusBar.setSeparators(true);
      // The status bar is used through its component form, which assumes AWTStatusBar is a
      // CommonAWTVirtualSessionComponent.
      virtualSessionManager.add( ( (CommonAWTVirtualSessionComponent) statusBar).
                                getComponent(), "South");
    }

    // Places the inner panel either in a separate frame or in the applet, before any session
    // exists.
    if (undocked) {
      undock();
    }
    else {
      dock();
    }
    setVTSwitcherComponent(new Label()); // Temporary until the first
    // virtualSession has been added
    hideSingleTab = "true".equalsIgnoreCase(getParameter(
        "sessionManager.hideSingleTab", "true"));

    // Change background color
    String background = getParameter("sessionManager.background");
    // A missing or empty colour parameter leaves SystemColor.control in place.
    if (background != null && !background.equals("")) {
      Color c = GlobalUIUtil.stringToColor(background, SystemColor.control);
      virtualSessionManager.setBackground(c);
      if (menuBar != null) {
        menuBar.setBaseBackground(c);
      }
      if (toolBar != null) {
        toolBar.setBaseBackground(c);
      }

    }
    // Change foreground color
    String foreground = getParameter("sessionManager.foreground");
    // Applies the parsed foreground to the inner panel and to the base foreground of both bars.
    if (foreground != null && !foreground.equals("")) {
      Color c = GlobalUIUtil.stringToColor(foreground, SystemColor.controlText);
      virtualSessionManager.setForeground(c);
      if (menuBar != null) {
        menuBar.setBaseForeground(c);
      }
      if (toolBar != null) {
        toolBar.setBaseForeground(c);
      }

    }
    // Runs whether or not the parameter is set, so this call is the one that decides the inner
    // panel's final foreground.
    virtualSessionManager.setForeground(GlobalUIUtil.stringToColor(
        getParameter("sessionManager.foreground"), Color.black));

    //Load the scheme handlers
    String schemeHandlers = getParameter(
        "sessionManager.schemeHandlers",
        "com.sshtools.applet.ssh.terminal.SshSchemeHandler,com.sshtools.terminal.schemes.telnet.TelnetSchemeHandler");

    // Each comma-separated class name is instantiated and registered on its own. One that fails is
    // logged, and the remaining names are still tried.
    StringTokenizer t = new StringTokenizer(schemeHandlers, ",");
    while (t.hasMoreTokens()) {
      String handlerClazz = t.nextToken();
      System.out.println("Attempting to load scheme handler " + handlerClazz);
      try {
        SchemeHandler handler = (SchemeHandler) Class.forName(handlerClazz).
            newInstance();
        ConnectionManager.getInstance().registerSchemeHandler(handler);
      }
      catch (Throwable ex) {
        System.err.println("Failed to load " + handlerClazz + ". " +
                           ex.getMessage());
      }
    }

    String uri = getParameter("connection.uri");
    String profileLocation = getParameter("connection.profileLocation");
    String ticket = getParameter("connection.ticketUri", "");
    System.out.println("Ticket = " + ticket);
    if (!ticket.equals("")) {
      int widx = ticket.indexOf(":-1?");
      if (widx != -1) {
        ticket = ticket.substring(0, widx) + ":443?" +
            ticket.substring(widx + 4);
      }
      try {
        ticketUri = new URI(ticket);
      }
      catch (URI.MalformedURIException e) {
        e.printStackTrace();
      }
    }
    // Proxy setup errors are printed, and init carries on.
    try {
      configureProxies(getParameter("connection.proxyURL"),
                       getParameter("connection.userAgent"));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Use the supplied uri if one has been provided (takes precedence), otherwise use the profile location
    if (uri != null && !uri.equals("")) {
      // prepareURI runs synchronously, so profile and virtualSession are set before the optional
      // connect-on-start thread reads them.
      prepareURI(uri);
    }
    else if (profileLocation != null && !profileLocation.equals("")) {
      prepareProfileLocation(profileLocation);
    }
    else {
      // If neither a profile or a URI is supplied then at least create the action components
      rebuildActionComponents();
    }

    // Uses a case-sensitive equals, so only the exact value "true" connects at start.
    if ("true".equals(getParameter("connection.connectOnStart", "false"))) {
      // Connects on a separate thread so that init returns promptly; doConnect then starts its own
      // "Connection" thread.
      Thread ct = new Thread() {
        public void run() {
          doConnect();
        }
      };
      ct.start();
    }
  }

  void configureProxies(String localProxyURL, String userAgent) throws
      URI.MalformedURIException {

    if (localProxyURL != null && !localProxyURL.trim().equals("") &&
        !localProxyURL.startsWith("browser://")) {
      System.out.println("Setting user specified local proxy URL to " +
                         localProxyURL);
      proxyURL = localProxyURL;
    }
    localProxyURL = localProxyURL == null || localProxyURL.endsWith("") ?
        null : localProxyURL;
  }

  /**
   * True once enableVTEvents has obtained a window handle.
   */
  public boolean isVTEventsEnabled() {
    if (browser != null) {
      return true;
    }
    return false;
  }

  /**
   * Looks up JSObject.getWindow reflectively, so no compile-time dependency on the plug-in classes
   * is needed. It tries up to 10 times, pausing 1 second after each failure, and stops at the
   * first success. If every attempt fails, browser stays null and page events are skipped.
   */
  public void enableVTEvents() {
    try {
      AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {

          for (int i = 0; i < 10; i++) {
            try {
              browser = Class.forName("netscape.javascript.JSObject").getMethod(
                  "getWindow", new Class[] {java.applet.Applet.class}).invoke(
                  null, new Object[] {AppletVirtualSessionManager.this});
              break;
            }
            catch (Throwable t) {
              System.err.println("Failed to get handle of window for attempt " + i);
              t.printStackTrace();
              try {
                // Pause for a second
                Thread.sleep(1000);
              }
              catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }

          return null;
        }
      });
    }
    catch (Throwable t) {
      System.err.println("Failed to initialise LiveConnect.");
      t.printStackTrace();
    }

  }

  /**
   * Moves the inner panel back into the applet and closes the undocked frame if there is one. When
   * a menu bar exists, the menu panel goes on top of the applet.
   */
  public void dock() {
    // If we are in a frame then remove all of its components
    if (undockedFrame != null) {
      undockedFrame.invalidate();
      undockedFrame.removeAll();
    }
    invalidate();
    removeAll();
    setLayout(new BorderLayout());

    // Add the virtualSessionManager
    add(virtualSessionManager, "Center");
    validate();
    repaint();
    // Close the frame
    if (undockedFrame != null) {
      // The frame field is nulled before being handed to the tool tip manager, so the tool tip
      // manager receives null here.
      undockedFrame.setVisible(false);
      undockedFrame = null;
      ToolTipManager.getInstance().setSharedFrame(undockedFrame);
    }
    if (menuBar != null) {
      createMenuPanel();
      add(menuPanel, "North");
      validate();
    }
  }

  // Puts the menu bar in a panel that shares the session manager background
  void createMenuPanel() {
    // Only the first call builds the panel. Later calls keep the same instance, which AWT
    // reparents whenever it is added to another container.
    if (menuPanel == null) {
      menuPanel = new Panel(new BorderLayout(0, 0));
      menuPanel.setBackground(virtualSessionManager.getBackground());
      menuPanel.add(menuBar, "North");
      if (getParameter("sessionManager.menuBarSeparator", "true").equals("true")) {
        menuPanel.add(new Separator(0), "South");
      }

    }
  }

  /**
   * Moves the inner panel and menu panel into a new top-level frame that has the applet's current
   * size. The frame is titled with the selected session's title, or the applet name when nothing
   * is selected.
   */
  public void undock() {
    invalidate();
    removeAll(); // Remove all our components
    // Create a frame of this applet and set all of the properties declared
    if (undockedFrame == null) {
      undockedFrame = new Frame(getSelectedVirtualSession() == null ? getName() :
                                getSelectedVirtualSession().getSessionTitle());
      undockedFrame.setLayout(new BorderLayout());
      // Add the virtualSessionManager
      undockedFrame.add(virtualSessionManager, "Center");
      undockedFrame.setSize(getSize());
      if (menuBar != null) {
        createMenuPanel();
        undockedFrame.add(menuPanel, "North");
      }
      // Closing the frame docks the panel back into the applet instead of exiting.
      undockedFrame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          dock();
        }

      });
      ToolTipManager.getInstance().setSharedFrame(undockedFrame);
      undockedFrame.setVisible(true);
    }

    validate();
    repaint();
  }

  // Helper method for retrieving a parameter that will return a supplied default if the
  // value is not available
  public String getParameter(String parameterName, String defaultValue) {
    // Empty values count as missing. For example, a parameter set to "" with default "true" yields
    // "true".
    String v = getParameter(parameterName);
    return (v == null || v.equals("")) ? defaultValue : v;
  }

  /**
   * Override so we can get parameters from the command line
   */
  public String getParameter(String name) {
    // In command-line mode a name absent from the map returns null, and applet parameters are
    // never consulted.
    if (otherParameters != null) {
      return otherParameters.getProperty(name);
    }
    else {
      return super.getParameter(name);
    }
  }

  /**
   * Override so we have a code base when run from the command line
   */
  public URL getCodeBase() {
    // In command-line mode the code base is the current working directory as a file URL; if
    // building that URL fails, the result is null.
    if (otherParameters != null) {
      try {
        return new File(System.getProperty("user.dir")).toURI().toURL();
      }
      catch (IOException e) {
        return null;
      }
    }
    else {
      return super.getCodeBase();
    }
  }

  /**
   * This method will create our connection in a new thread so the GUI is responsive
   * enough for password entry etc.
   */
  public void doConnect(final VirtualSession virtualSession,
                        final ResourceProfile profile) {
    // The connection runs on a thread named "Connection" so the UI stays responsive. doPrivileged
    // gives it the applet's own permissions.
    Thread t = new Thread("Connection") {
      public void run() {
        AccessController.doPrivileged(new PrivilegedAction() {
          public Object run() {
            doConnectImpl(virtualSession, profile);
            return null;
          }
        });
      }

    };
    t.start();
  }

  /**
   * Steps run in a fixed order: refuse an already connected session, create and init the
   * transport, reset the session, apply the profile to it, connect the transport with this
   * manager, and only then attach the transport to the session. Any failure, including the
   * "Already connected." refusal, is printed and shown in an error dialog, and the session is left
   * unattached.
   */
  public void doConnectImpl(VirtualSession virtualSession,
                            ResourceProfile profile) {
    try {
      if (virtualSession.isConnected()) {
        throw new IOException("Already connected.");
      }
      // Create the transport for the connection
      VirtualSessionTransport transport = (VirtualSessionTransport) profile.
          createProfileTransport();
      transport.init(virtualSession);
      // Initialise the virtual terminal
      virtualSession.reset();
      virtualSession.setVirtualSessionProperties(profile);
      // Connect the transport
      transport.connect(profile, this);
      // If we reach this point the connection was successfull
      virtualSession.connect(transport);
    }
    catch (Throwable t) {
      t.printStackTrace();
      OptionDialog.error(this, "Error", t);
    }
  }

  // Called when a new connection is required
  public void doConnect() {
    // Connects the session and profile chosen by the last prepareURI or prepareProfileLocation
    // call. A missing profile, URI or session shows "Cannot connect." instead of connecting.
    try {
      if (profile == null || profile.getURI() == null) {
        throw new Exception("No host details have been supplied.");
      }
      if (virtualSession == null) {
        throw new Exception("No virtual session available for the URI " +
                            profile.getURI());
      }
      doConnect(virtualSession, profile);
    }
    catch (Exception e) {
      OptionDialog.error(this, "Error", "Cannot connect.", e);
    }

  }

  /**
   * LiveConnect setup is attempted only on the first start that still has no window handle. Each
   * start after init recomputes which actions are enabled.
   */
  public void start() {
    super.start();
    if (canStart) {
      if (enableLiveConnect && browser == null) {
        enableVTEvents();
        System.out.println("Enabled events");
      }
      System.out.println("Setting initial actions");
      setAvailableActions();
      System.out.println("Set initial actions");
    }
  }

  public void stop() {
    super.stop();
  }

  public VirtualSession getVirtualSession(int i) {
    return (VirtualSession) virtualSessions.elementAt(i);
  }

  /**
   * The three-part condition reduces to the new component differing from the current one. Setting
   * the same component again therefore causes no relayout, while null clears the switcher.
   */
  private void setVTSwitcherComponent(Component component) {
    if ( (component == null && vtSwitcherComponent != null) ||
        (component != null && vtSwitcherComponent == null) ||
        (component != vtSwitcherComponent)) {
      invalidate();
      vtSwitcher.invalidate();
      vtSwitcher.removeAll();
      this.vtSwitcherComponent = component;
      if (component != null) {
        vtSwitcher.add(component);
      }
      vtSwitcher.validate();
      validate();
      repaint();
    }
  }

  /**
   * Selection only works through tabs. With a single untabbed session, or an unknown session,
   * nothing changes.
   */
  public void setSelectedVirtualSession(VirtualSession vt) {
    int idx = virtualSessions.indexOf(vt);
    if ( (idx != -1) && (tabs != null)) {
      tabs.setSelectedTab(idx);
    }
  }

  /**
   * False when no session exists or the selected one is not connected.
   */
  public boolean isSelectedVirtualSessionConnected() {
    VirtualSession vs = getSelectedVirtualSession();
    if (vs != null && vs.isConnected()) {
      return true;
    }
    return false;
  }

  /**
   * Returns null with no sessions and the first session when there are no tabs; otherwise it
   * returns the component of the selected tab.
   */
  public VirtualSession getSelectedVirtualSession() {
    return virtualSessions.size() == 0 ? null :
        tabs == null ? (VirtualSession) virtualSessions.elementAt(0) :
        (VirtualSession) tabs.getComponent(tabs.getSelectedTab());
  }

  /**
   * Initialises the session with this manager, stores it and attaches the shared listener, then
   * decides how it is displayed. Only the first session gets an explicit select event; later ones
   * rely on tab action events.
   */
  public void addVirtualSession(final VirtualSession vt) {
    synchronized (virtualSessions) {
      // Initialise it
      vt.init(this);
      virtualSessions.addElement(vt);
      vt.addVirtualSessionListener(sessionListener);
      // Switcher component is the virtualSession if we have one tab or if not
      // hide tabs if configured
      if (virtualSessions.size() == 1 && hideSingleTab) {
        setVTSwitcherComponent( (Component) vt);
      }
      else {
        // A new TabbedPanel is made whenever the count reaches 2, and also at 1 when single tabs
        // are not hidden. At 2 the first session is moved in as the first tab, so tab indexes keep
        // matching vector indexes.
        if ( (virtualSessions.size() == 2) ||
            (!hideSingleTab && virtualSessions.size() == 1)) {
          tabs = new TabbedPanel(0);
          tabs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Sends deselect for the previous tab, then select for the new one, using lastSel to
              // remember the previous index.
              if (lastSel != -1) {
                fireVTDeselected(
                    (VirtualSession) virtualSessions.elementAt(lastSel));
              }
              lastSel = tabs.getSelectedTab();
              if (lastSel != -1) {
                fireVTSelected( (VirtualSession)virtualSessions.elementAt(lastSel));
              }
            }
          });

          if (virtualSessions.size() == 2) {
            VirtualSession firstTab = (VirtualSession) virtualSessions.
                elementAt(0);
            tabs.add(firstTab.getSessionTitle(), (Component) firstTab);
          }
        }
        // Adds the new session as the last tab and shows the tab panel in place of whatever the
        // switcher held.
        tabs.add(vt.getSessionTitle(), (Component) vt);
        setVTSwitcherComponent(tabs);
      }
      fireVTAdded(vt);

      // With one session no tab event fires, so selection is recorded and announced directly. This
      // also rebuilds the bars for that session.
      if (virtualSessions.size() == 1) {
        lastSel = 0;
        fireVTSelected(vt);
      }
    }
  }

  /**
   * Drops the session's listener and removes it from the display and the vector. If it was the
   * selected session, the last remaining session is selected afterwards. A session that is not
   * managed is ignored.
   */
  public void removeVirtualSession(VirtualSession vt) {
    boolean removingSelected = vt == getSelectedVirtualSession();
    int idx = virtualSessions.indexOf(vt);
    if (idx != -1) {
      vt.removeVirtualSessionListener(sessionListener);
      // Going from 2 sessions to 1 removes the tab panel entirely and shows the remaining session
      // directly, whatever hideSingleTab is set to.
      if (virtualSessions.size() == 2) {
        tabs.remove( (Component) vt);
        virtualSessions.removeElement(vt);
        VirtualSession firstVT = (VirtualSession) virtualSessions.elementAt(0);
        setVTSwitcherComponent( (Component) firstVT);
        tabs = null;
      }
      else {
        // Removing the only session empties the switcher; with three or more sessions, only its
        // tab is removed.
        if (virtualSessions.size() == 1) {
          setVTSwitcherComponent(null);
        }
        else {
          tabs.remove( (Component) vt);
        }
        virtualSessions.removeElement(vt);
      }
      // The tabs need not report a removal, so the last selection may be past the end
      if (lastSel >= virtualSessions.size()) {
        lastSel = -1;
      }
      fireVTRemoved(vt);
      // The selection is computed before removal, so losing the selected session moves selection
      // to the last one. For example, removing index 1 of 3 selects the new index 1.
      if (removingSelected && virtualSessions.size() > 0) {
        setSelectedVirtualSession( (VirtualSession) virtualSessions.
                                  elementAt(virtualSessions.size() - 1));
      }
    }
  }

  public int getSelectedVirtualSessionIndex() {
    // Without tabs this is size minus 1: 0 for a single session and -1 for none.
    return tabs == null ? virtualSessions.size() - 1 : tabs.getSelectedTabIndex();
  }

  // Rebuilds the menu bar and tool bar from the application and selected session actions
  private void rebuildActionComponents() {
    // Rebuilds both bars from the manager's actions followed by the selected session's actions,
    // then refreshes action enablement. Component changes happen under the AWT tree lock.
    AppletVirtualSession sel = (AppletVirtualSession) getSelectedVirtualSession();

    invalidate();
    synchronized (getTreeLock()) {
      // First combine the SessionVirtualSession actions with the Application
      // actions
      AppletAction[] sessionActions = sel == null ? null : sel.getActions();
      // Manager actions fill the front of the array and session actions follow them. With four
      // manager actions and two session actions, for example, the array holds six entries.
      AppletAction[] allActions = new AppletAction[ (sessionActions == null ? 0 :
          sessionActions.length) + actions.size()];
      for (int i = 0; i < actions.size(); i++) {
        allActions[i] = (AppletAction) actions.elementAt(i);
      }
      if (sessionActions != null) {
        System.arraycopy(sessionActions, 0, allActions, actions.size(),
                         sessionActions.length);
      }
      // First do the menu
      if (menuBar != null) {
        menuBar.invalidate();
        // Build the list of menu items that belong in the menu
        Vector v = new Vector();
        menuBar.removeAllMenuItems();
        Hashtable menus = new Hashtable();
        // Only actions whose OnMenuBar value is Boolean.TRUE take part. They are grouped by
        // MenuName, and each group keeps the order of allActions.
        for (int i = 0; i < allActions.length; i++) {
          if (Boolean.TRUE.equals(allActions[i].getValue(
              "OnMenuBar"))) {
            v.addElement(allActions[i]);
            String menuName = (String) allActions[i].getValue("MenuName");
            Vector m = (Vector) menus.get(menuName);
            if (m == null) {
              m = new Vector();
              menus.put(menuName, m);
            }
            m.addElement(allActions[i]);
          }
        }
        // Use the possible menus to extract only those that we need
        Vector vm = new Vector();
        Enumeration e = actionMenus.elements();
        while (e.hasMoreElements()) {
          ActionMenu m = (ActionMenu) e.nextElement();
          // A registered menu is kept only when at least one action names it.
          if (menus.get(m.getName()) != null) {
            vm.addElement(m);
          }
        }
        // The selected session's own menus are added even when no action names them; the loop
        // below then skips them.
        ActionMenu[] selAm = (sel == null ? null : sel.getActionMenus());
        if (selAm != null) {
          for (int i = 0; i < selAm.length; i++) {
            vm.addElement(selAm[i]);
          }
        }
        // Now sort them so we know the order in which to add them to the menubar
        Util.sort(vm, new ActionMenuComparator());
        // Now iterate through them, adding the submenu items to each
        e = vm.elements();
        // Menus are filled in weight order. Each one is cleared first, so rebuilding never
        // duplicates items.
        while (e.hasMoreElements()) {
          ActionMenu am = (ActionMenu) e.nextElement();
          am.removeAllChildren();
          String n = am.getName();
          Vector menuActions = (Vector) menus.get(n);
          if (menuActions == null) {
            System.out.println("No menu " + n);
            continue;
          }
          // Iterate through the menu adding the actions
          Integer grp = null;
          Enumeration j = menuActions.elements();
          while (j.hasMoreElements()) {
            AppletAction a = (AppletAction) j.nextElement();
            Integer g = (Integer) a.getValue("MenuItemGroup");
            // A separator goes between consecutive actions whose MenuItemGroup differs. Every
            // menu-bar action after the first in a menu therefore needs an Integer MenuItemGroup.
            if (grp != null && !g.equals(grp)) {
              am.addSeparator();
            }
            grp = g;
            am.add(a);
          }
          menuBar.addActionMenu(am);
        }
        menuBar.validate();
        menuBar.repaint();
      }
      // Now the toolbar
      if (toolBar != null) {
        toolBar.invalidate();
        toolBar.removeAll();
        // Build the list of tool actions items that belong in the toolbar
        Vector toolBarActions = new Vector();
        for (int i = 0; i < allActions.length; i++) {
          if (Boolean.TRUE.equals(allActions[i].getValue(
              "OnToolBar"))) {
            toolBarActions.addElement(allActions[i]);
          }
        }
        // Tool bar actions are ordered by ToolBarGroup and then ToolBarWeight. The default group-0
        // actions with weights 0, 10, 20 and 30 come out as New, Connect, Close, Docking.
        Util.sort(toolBarActions, new ToolBarSortComparator());
        // Iterate through the toolbar actions adding the actions
        Integer grp = null;
        Enumeration e = toolBarActions.elements();
        while (e.hasMoreElements()) {
          AppletAction a = (AppletAction) e.nextElement();
          // A separator is inserted each time the group changes, so a session action in group 1
          // follows a separator after Docking.
          if (grp != null &&
              !grp.equals(a.getValue("ToolBarGroup"))) {
            toolBar.add(new Separator(1));
          }
          ActionButton btn = new ActionButton(a, iconDisplay, textDisplay);
          toolBar.add(btn);
          grp = (Integer) a.getValue("ToolBarGroup");
        }
        toolBar.validate();
        toolBar.repaint();
      }
    }
    // Enablement is refreshed here because the bars have just been built from new action objects.
    setAvailableActions();
  }

  /**
   * With a selected session, Connect is enabled only while it is disconnected and Close only while
   * it is connected, and the session adjusts its own actions. Without one, Connect is enabled and
   * Close is disabled. Page script is then told about the update with no arguments.
   */
  public void setAvailableActions() {
    // If a virtual session is selected then check it is still connected and enabled
    VirtualSession sel = getSelectedVirtualSession();
    if (sel != null) {
      boolean conx = sel.isConnected();
      ( (AppletVirtualSession) sel).setAvailableActions();
      connectAction.setEnabled(!conx);
      closeAction.setEnabled(conx);
    }
    else {
      connectAction.setEnabled(true);
      closeAction.setEnabled(false);
    }
    callJavaScriptMethod("eventVTUpdate", null);
  }

  /**
   * Replaces every status bar element with those of the selected session; with no selection or a
   * null array, the bar is left empty.
   */
  private void rebuildStatusBar() {
    if (statusBar != null) {
      invalidate();
      ( (CommonAWTVirtualSessionComponent) statusBar).getComponent().invalidate();
      statusBar.removeAllElements();
      AppletVirtualSession vs = (AppletVirtualSession) getSelectedVirtualSession();
      if (vs != null) {
        StatusElement[] el = vs.getStatusElements();
        if (el != null) {
          for (int i = 0; i < el.length; i++) {
            statusBar.addElement(el[i]);
          }
        }
      }
      ( (CommonAWTVirtualSessionComponent) statusBar).getComponent().validate();
      ( (CommonAWTVirtualSessionComponent) statusBar).getComponent().repaint();
      validate();
      repaint();
    }
  }

  /**
   * The bars and the status bar are rebuilt before listeners run, so listeners already see the
   * controls for the new session.
   */
  private void fireVTSelected(VirtualSession session) {
    rebuildActionComponents();
    rebuildStatusBar();
    // Listeners are walked from the end, so a listener that removes itself during the callback
    // does not cause another listener to be skipped.
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ( (VirtualSessionManagerListener) listeners.elementAt(i)).
          virtualSessionSelected(session);
    }
    callJavaScriptMethod("eventVTSelected", new Object[] {session});
  }

  private void fireVTDeselected(VirtualSession session) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ( (VirtualSessionManagerListener) listeners.elementAt(i)).
          virtualSessionDeselected(session);
    }
    callJavaScriptMethod("eventVTDeselected", new Object[] {session});
  }

  private void fireVTChanged(VirtualSession session) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ( (VirtualSessionManagerListener) listeners.elementAt(i)).
          virtualSessionChanged(session);
    }
    callJavaScriptMethod("eventVTChanged", new Object[] {session});
  }

  private void fireVTAdded(VirtualSession session) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ( (VirtualSessionManagerListener) listeners.elementAt(i)).
          virtualSessionAdded(session);
    }
    callJavaScriptMethod("eventVTAdded", new Object[] {session});
  }

  private void fireVTRemoved(VirtualSession session) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ( (VirtualSessionManagerListener) listeners.elementAt(i)).
          virtualSessionRemoved(session);
    }
    callJavaScriptMethod("eventVTRemoved", new Object[] {session});
  }

  public int getVirtualSessionCount() {
    return virtualSessions.size();
  }

  /**
   * Enumerates the live vector, so sessions added or removed during enumeration affect it.
   */
  public Enumeration virtualSessions() {
    return virtualSessions.elements();
  }

  public void addVirtualSessionManagerListener(VirtualSessionManagerListener
                                               listener) {
    // Duplicates are allowed, and a listener added twice is called twice for each event.
    listeners.addElement(listener);
  }

  public void removeVirtualSessionManagerListener(VirtualSessionManagerListener
      listener) {
    listeners.removeElement(listener);
  }

  /**
   * Prints an optional error line, the -p option, and every entry from the shared parameter table
   * as name, type and description.
   */
  public static void writeUsageString(PrintStream pw, String message) {
    if (message != null) {
      pw.println(AppletVirtualSessionManager.class.getName() + ": " + message);
    }
    pw.println("\nOptions\n");
    pw.println("   -p<name>=<value>      Sets a parameter, see below.");
    pw.println("\nParameters\n");
    pw.println("A number of parameters are supported, all of which");
    pw.println("have the same names as are used for the applet version.");
    String pargs[][] = getAppletParameterInfo();
    for (int i = 0; i < pargs.length; i++) {
      pw.println("\n    name: " + pargs[i][0]);
      pw.println("    type: " + pargs[i][1] + "\n");
      pw.println("    " + pargs[i][2]);
    }
  }

  /**
   * Exits with status 1 after printing usage to standard error.
   */
  public static void usage(String message) {
    writeUsageString(System.err, message);
    System.exit(1);
  }

  public static void main(String[] args) throws Exception {
    // Create a properties container for the parameters
    Properties parameters = new Properties();
    // Each argument must look like -p<name>=<value>, split at the first '='. For example,
    // "-psessionManager.toolBar=false" stores sessionManager.toolBar=false, and anything else
    // exits through usage.
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("-p")) {
        String argl = args[i].substring(2);
        int idx = argl.indexOf('=');
        if (idx == -1) {
          usage("Invalid parameter.");
        }
        parameters.put(argl.substring(0, idx), argl.substring(idx + 1));
      }
      else {
        usage("Invalid option.");
      }
    }

    // Create an instance of the Applet
    AppletVirtualSessionManager applet = new AppletVirtualSessionManager(
        parameters);
    // Create the frame and add the applet
    Frame frm = new Frame();
    // The frame is shown before init and shown again after it, so the components added by init
    // become visible before start runs.
    frm.add(applet);
    // Set a reasonable size
    frm.setSize(new Dimension(800, 600));
    // Show the frame
    frm.setVisible(true);
    // Initialize the applet
    applet.init();
    // Capture the application close operation
    frm.addWindowListener(
                   new WindowAdapter() {
                      public void windowClosing(WindowEvent e) {
                          System.exit(0);
                      }
                  });
    // Make the applet visible
    frm.show();
    // Start the applet
    applet.start();
  }

  /**
   * Coalesces resize requests. Each dispatch stores the latest size and breaks the current sleep,
   * and a resize is applied only once a full delay passes with no new request. With an 800 ms
   * delay, requests at 0 ms and 300 ms give one resize to the second size at about 1100 ms.
   */
  class ResizeDispatcher extends Thread {
    /**
     * A width of -1 means no resize is pending.
     */
    int width = -1, height = -1, ms;

    ResizeDispatcher(int ms) {
      super("ResizeDispatcher");
      this.ms = ms;
    }

    /**
     * The loop ends once the enclosing field no longer refers to this thread. An interrupt only
     * restarts the sleep, and errors from doResize are swallowed so the thread keeps running.
     */
    public void run() {
      while (resizeDispatcher == this) {
        try {
          Thread.sleep(ms);
          if (width != -1) {
            try {
              int w, h;
              // The pending size is read and reset under the same lock that dispatch uses to write
              // it, so a request arriving meanwhile is kept for the next cycle.
              synchronized (this) {
                w = width;
                h = height;
                width = height = -1;
              }
              System.out.println("Resizing to " + w + "x" + h);
              doResize(w, h);
            }
            catch (Throwable e) {
            }
          }
        }
        catch (InterruptedException e) {
        }
      }
    }

    /**
     * Overwrites any pending size with the newest one and interrupts the sleep to restart the
     * quiet period.
     */
    public synchronized void dispatch(int width, int height) {
      System.out.println("Dispatch resize " + width + "x" +
                         height);
      this.width = width;
      this.height = height;
      this.interrupt();
    }
  }

  /**
   * Orders menus by ascending weight.
   */
  class ActionMenuComparator implements SortComparator {
    ActionMenuComparator() {
    }

    public int sortCompare(Object o1, Object o2) {
      ActionMenu a1 = (ActionMenu) o1;
      ActionMenu a2 = (ActionMenu) o2;
      return compareInteger(new Integer(a1.getWeight()),
                            new Integer(a2.getWeight()));
    }
  }

  class ToolBarSortComparator implements SortComparator {
    ToolBarSortComparator() {
    }

    /**
     * Compares ToolBarGroup first and uses ToolBarWeight only to break ties. Both values must be
     * non-null Integers.
     */
    public int sortCompare(Object o1, Object o2) {
      AppletAction a1 = (AppletAction) o1;
      AppletAction a2 = (AppletAction) o2;
      int i = (compareInteger( (Integer) a1.getValue("ToolBarGroup"),
                              (Integer) a2.getValue("ToolBarGroup")));
      return (i == 0 ? compareInteger( (Integer) a1.getValue(
          "ToolBarWeight"),
                                  (Integer) a2.getValue("ToolBarWeight")) :
              i);
    }
  }

  /**
   * Returns the difference of the two values: negative when the first is smaller and zero when
   * they are equal.
   */
  static int compareInteger(Integer i1, Integer i2) {
    return i1.intValue() - i2.intValue();
  }

  /**
   * Action with id CLOSE: item 20 of the Connection menu and weight 20 in tool bar group 0.
   */
  class CloseAction
      extends AppletAction {
    CloseAction() {
      super("Close", "CLOSE");
      putValue("LongDescription",
               "Disconnect from the currently connected host and / or closes the selected virtual session");
      putValue("OnMenuBar", Boolean.TRUE);
      putValue("MenuName", "Connection");
      putValue("MenuItemGroup", new Integer(0));
      putValue("MenuItemWeight", new Integer(20));
      putValue("OnToolBar", Boolean.TRUE);
      putValue("ToolBarGroup", new Integer(0));
      putValue("ToolBarWeight", new Integer(20));
      putValue("SmallImagePath", "/images/disconnect-16x16.png");
      putValue("ImagePath", "/images/disconnect-24x24.png");
    }

    /**
     * Disconnects the selected session if it is connected. The session is then removed whenever
     * more than one exists, even if it was never connected.
     */
    public void actionPerformed(ActionEvent evt) {
      // If the virtualSession is connected, disconnect
      if (getSelectedVirtualSession() != null) {
        if (getSelectedVirtualSession().isConnected()) {
          getSelectedVirtualSession().disconnect(true, null);
        }
        else {
          System.out.println("Not disconnecting, not connected!");
        }
        // If more than one virtualSession is available then close it - if we were
        // to always close this button would never be pressable
        if (getVirtualSessionCount() > 1) {
          removeVirtualSession(getSelectedVirtualSession());
        }
      }
    }

  }

  /**
   * Action with id CONNECT: weight 10 in the Connection menu group and in tool bar group 0.
   */
  class ConnectAction
      extends AppletAction {
    ConnectAction() {
      super("Connect", "CONNECT");
      putValue("LongDescription", "Connect to a new host");
      putValue("OnMenuBar", Boolean.TRUE);
      putValue("MenuName", "Connection");
      putValue("MenuItemGroup", new Integer(0));
      putValue("MenuItemWeight", new Integer(10));
      putValue("OnToolBar", Boolean.TRUE);
      putValue("ToolBarGroup", new Integer(0));
      putValue("ToolBarWeight", new Integer(10));
      putValue("SmallImagePath", "/images/connect-16x16.png");
      putValue("ImagePath", "/images/connect-24x24.png");
    }

    public void actionPerformed(ActionEvent evt) {
      doConnect();
    }

  }

  /**
   * Action with id DOCK_TOGGLE, which has its own Docking menu and weight 30 on the tool bar. It
   * exists only when sessionManager.allowDockToggle is true.
   */
  class DockToggleAction
      extends AppletAction {
    DockToggleAction() {
      super("Docking", "DOCK_TOGGLE");
      putValue("LongDescription",
               "Toggle between a docked applet and a floating window");
      putValue("OnMenuBar", Boolean.TRUE);
      putValue("MenuName", "Docking");
      putValue("MenuItemGroup", new Integer(0));
      putValue("MenuItemWeight", new Integer(30));
      putValue("OnToolBar", Boolean.TRUE);
      putValue("ToolBarGroup", new Integer(0));
      putValue("ToolBarWeight", new Integer(30));
      putValue("SmallImagePath", "/images/full-screen-16x16.png");
      putValue("ImagePath", "/images/full-screen-24x24.png");
    }

    /**
     * The presence of the undocked frame decides which way the toggle goes.
     */
    public void actionPerformed(ActionEvent evt) {
      if (undockedFrame != null) {
        dock();
      }
      else {
        undock();
      }
    }

  }

  /**
   * Action with id NEW, weight 0. It exists only when sessionManager.allowNewConnections is true.
   */
  class NewAction
      extends AppletAction {
    NewAction() {
      super("New", "NEW");
      putValue("LongDescription", "Create a new connection");
      putValue("OnMenuBar", Boolean.TRUE);
      putValue("MenuName", "Connection");
      putValue("MenuItemGroup", new Integer(0));
      putValue("MenuItemWeight", new Integer(0));
      putValue("OnToolBar", Boolean.TRUE);
      putValue("ToolBarGroup", new Integer(0));
      putValue("ToolBarWeight", new Integer(0));
      putValue("SmallImagePath", "/images/new-16x16.png");
      putValue("ImagePath", "/images/new-24x24.png");
    }

    /**
     * Prompts for a URI, pre-filled with the current profile's URI when there is one.
     */
    public void actionPerformed(ActionEvent evt) {
      String uri = OptionDialog.promptForText(
          AppletVirtualSessionManager.this,
          "New Connection",
          ( (profile != null && profile.getURI() != null) ? profile.getURI().
           toString() : ""),
          new MultilineLabel(
          "Please enter the URI for the host to connect to in the format\n<scheme>://[<user>:[<password>]@<host>:[<port>][/<path>]."),
          '\0', "URI:", 40, "North");
      // A null answer does nothing. Otherwise prepareURI finishes synchronously, so doConnect sees
      // the new profile and session.
      if (uri != null) {
        prepareURI(uri);
        doConnect();
      }
    }

  }

  /**
   * Runs inside doPrivileged so the applet's own permissions apply to parsing and session
   * creation.
   */
  public void prepareURI(final String uri) {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        prepareURIImpl(uri);
        return null;
      }
    });

  }

  /**
   * The profile is replaced before parsing. An empty or malformed URI therefore leaves a profile
   * with no URI, and a later doConnect reports "No host details have been supplied." Errors here
   * appear in a "Failed to connect." dialog.
   */
  private void prepareURIImpl(String uri) {
    profile = new ResourceProfile(null);
    try {
      if (uri != null && !uri.equals("")) {
        URI uriObj = new URI(uri);
        profile.setURI(uriObj);
        prepareProfile(profile);
      }
    }
    catch (Exception e) {
      OptionDialog.error(this, "Error", "Failed to connect.", e);
    }

  }

  public void prepareProfileLocation(final String profileLocation) {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        prepareProfileLocationImpl(profileLocation);
        return null;
      }
    });

  }

  /**
   * Loads a profile from a location resolved against the code base, then prepares it the same way
   * a URI is prepared. Load or preparation errors show a "Failed to connect." dialog.
   */
  private void prepareProfileLocationImpl(String profileLocation) {
    profile = new ResourceProfile(null);
    try {
      if (profileLocation != null && !profileLocation.equals("")) {
        InputStream in = null;
        try {
          // A relative location such as "p/x.xml" resolves under the code base, which in
          // command-line mode is the working directory.
          URL loc = new URL(getCodeBase(), profileLocation);
          in = loc.openStream();
          profile.load(in);
        }
        finally {
          // The stream is closed whether or not loading succeeded, and errors raised by closing
          // are ignored.
          if (in != null) {
            try {
              in.close();
            }
            catch (IOException e) {
            }
          }
        }
        prepareProfile(profile);
      }
    }
    catch (Exception e) {
      OptionDialog.error(this, "Error", "Failed to connect.", e);
    }
  }

  // Utility for preparing the profile
  protected void prepareProfile(ResourceProfile profile) throws Exception {
    // Fills in default options from the scheme's handler for any option class the profile lacks. A
    // scheme without a registered handler throws.
    if (profile != null) {
      // Get the scheme handler
      SchemeHandler handler = ConnectionManager.getInstance().getSchemeHandler(
          profile.getURI().getScheme());
      if (handler == null) {
        throw new IOException("No scheme handler for URI " + profile.getURI());
      }
      // Now some defaults for the scheme options for any that haven't been provided
      List l = handler.createMultipleSchemeOptions();
      Iterator i = l.iterator();
      while (i.hasNext()) {
        SchemeOptions sopts = (SchemeOptions) i.next();
        // Add the scheme options if they have not already been set
        if (!profile.hasSchemeOptions(sopts.getClass())) {
          profile.setSchemeOptions(sopts);
        }
      }

    }

    // Resolve the virtual session class to use, falling back to defaults per scheme
    String virtualSessionClazz = getParameter(
        "sessionManager.virtualSession." + profile.getURI().getScheme(),
        "");
    // A sessionManager.virtualSession.<scheme> parameter overrides the built-in mapping. Without
    // it, telnet and ssh use the terminal session class, vnc and sshvnc the RFB class, and sftp
    // the ShiFT class; any other scheme throws.
    if (virtualSessionClazz.equals("")) {

      // Defaults for the time being
      if (profile.getURI().getScheme().equalsIgnoreCase("telnet") ||
          profile.getURI().getScheme().equalsIgnoreCase("ssh")) {
        virtualSessionClazz = "com.sshtools.applet.terminal.AppletTerminalVirtualSession";
      }
      else if (profile.getURI().getScheme().equalsIgnoreCase("vnc") ||
               profile.getURI().getScheme().equalsIgnoreCase("sshvnc")) {
        virtualSessionClazz = "com.sshtools.applet.rfb.AppletRFBVirtualSession";
      }
      else if (profile.getURI().getScheme().equalsIgnoreCase("sftp")) {
        virtualSessionClazz = "com.sshtools.applet.shift.AppletShiFTVirtualSession";
      }
    }
    if (virtualSessionClazz.equals("")) {
      throw new Exception("Unknown virtual session type for scheme " +
                          profile.getURI().getScheme() + ".");
    }
    // Set the application properties supplied in the parameters
    Enumeration e = profileProperties.keys();
    // Every profile property from the parameters is copied onto the profile, replacing any value
    // with the same name.
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      profile.setApplicationProperty(key, profileProperties.getProperty(key));
    }
    // Set the scheme options from any matching "schemeOption." parameters
    Iterator i = profile.getSchemeOptionsList().iterator();
    while (i.hasNext()) {
      SchemeOptions opts = (SchemeOptions) i.next();
      java.lang.reflect.Method m[] = opts.getClass().getMethods();
      for (int j = 0; j < m.length; j++) {
        Class params[] = m[j].getParameterTypes();
        // Every public method whose name starts with "set" and that takes at least one argument is
        // matched to a parameter named "schemeOption." plus the rest of its name. For example, a
        // setter named setTimeout(int) reads schemeOption.timeout, and a value of "30" is passed
        // as Integer 30.
        if (m[j].getName().startsWith("set") && params.length > 0) {
          String propName = m[j].getName().substring(3);
          if (propName.length() > 0) {
            char ch = propName.charAt(0);
            // Only an initial uppercase letter is lowered, so "Timeout" becomes "timeout" while a
            // name that already starts in lowercase is kept as it is.
            if ( (ch >= 'A') && (ch <= 'Z')) {
              propName = String.valueOf(ch).toLowerCase() +
                  propName.substring(1);
            }
          }
          propName = "schemeOption." + propName;
          String val = getParameter(propName, "");
          try {
            if (!val.equals("")) {
              // Only the first parameter type is inspected, and String, File, boolean and int are
              // the types that get converted. A conversion or invoke failure, such as a
              // non-numeric int value, is printed and the next setter is tried.
              if (params[0] == String.class) {
                m[j].invoke(opts, new Object[] {val});
              }
              else if (params[0] == File.class) {
                m[j].invoke(opts, new Object[] {new File(val)});
              }
              else if (params[0] == boolean.class) {
                m[j].invoke(opts, new Object[] {Boolean.valueOf(val)});
              }
              else if (params[0] == int.class) {
                m[j].invoke(opts, new Object[] {Integer.valueOf(val)});
              }
              else {
                System.err.println("Cant set scheme option " + propName +
                                   " because the argument is of an unknown class (" +
                                   params[0].getName());
              }
            }
          }
          catch (Throwable t) {
            t.printStackTrace();
          }
        }
      }
    }
    AppletVirtualSession useVirtualSession = null;
    // Reuses the first disconnected session of exactly the chosen class. If none exists, a new
    // instance is created and added, which announces and possibly selects it.
    for (int i2 = 0; useVirtualSession == null && i2 < getVirtualSessionCount();
         i2++) {
      AppletVirtualSession avs = (AppletVirtualSession) getVirtualSession(i2);
      if (avs.getClass().getName().equals(virtualSessionClazz) &&
          !avs.isConnected()) {
        useVirtualSession = avs;
      }
    }
    if (useVirtualSession == null) {
      System.out.println("No unused virtual session, creating a new one");
      virtualSession = (AppletVirtualSession) Class.forName(virtualSessionClazz).
          newInstance();
      System.out.println("Adding virtual session");
      addVirtualSession(virtualSession);
      System.out.println("Added virtual session");
    }
    else {
      // A reused session is brought to the front only if it is not already selected.
      virtualSession = useVirtualSession;
      System.out.println("Found a virtual session to re-use");
      if (virtualSession != getSelectedVirtualSession()) {
        System.out.println("Selecting virtual session");
        setSelectedVirtualSession(virtualSession);
        System.out.println("Selected virtual session");
      }
    }

  }

  /**
   * Shares the same table that the command-line usage text prints.
   */
  public String[][] getParameterInfo() {
    return getAppletParameterInfo();
  }

  /**
   * Each row holds a parameter name, its type and a description.
   */
  private static String[][] getAppletParameterInfo() {
    String pinfo[][] = {
        {"sessionManager.toolBar", "boolean",
        "Show the tool bar (default: false)"},
        {"sessionManager.toolBar.icons", "string",
        "Sets the type of icons to display, can be small, large or none"},
        {"sessionManager.toolBar.text", "string",
        "Sets the type of text to display, can be show, selective or none"},
        {"sessionManager.menuBar", "boolean",
        "Show the menu bar (default: true)"},
        {"sessionManager.tabs", "boolean",
        "Show connection tabs (default: false)"},
        {"sessionManager.background", "color",
        "Background color in hex, e.g. #000000 for black"},
        {"toolTipManager.foreground", "color",
        "Foreground color in hex, e.g. #FFFFFF for white"},
        {"toolTipManager.background", "color",
        "Background color in hex, e.g. #FEFFC6 for light yellow"},
        {"toolTipManager", "boolean",
        "Enable or disable tool tips. Default is true"},
        {"connection.uri", "uri", "URI to connect to"},
        {"connection.profileLocation", "path",
        "Location of profile relative to codebase."},
        {"sessionManager.schemeHandlers", "class-list",
        "Comma seperated list of classes names for scheme handlers."},
        {"sessionManager.virtualSession.<protocol>", "class-name",
        "Class name of virtual session for <protocol>."},
        {"profile.propertyNames", "list",
        "comma (,) seperated list of profile property names"},
        {"profile.propertyValues", "list",
        "comma (,) seperated list of profile property values"}
    };
    return pinfo;
  }

  public ResourceProfile getProfile() {
    return profile;
  }

  /**
   * Returns null until a profile has been prepared.
   */
  public List getSchemeOptions() {
    return profile == null ? null : profile.getSchemeOptionsList();
  }

  /**
   * Each call runs on its own new thread, so callers never wait for page script. The
   * implementation is synchronized, so calls run one at a time, but no order between them is
   * enforced.
   */
  private void callJavaScriptMethod(final String scriptName,
                                    final Object[] args) {
    Thread t = new Thread() {
      public void run() {
        try {
          System.out.println("Calling JavaScript method " + scriptName);
          callJavaScriptMethodImpl(scriptName, args);
          System.out.println("Called JavaScript method " + scriptName);
        }
        catch (Throwable ex) {
          ex.printStackTrace();
        }
      }
    };
    t.start();

  }

  /**
   * Calls the handle's call(String, Object[]) method reflectively with the event name and
   * arguments. The script's result is discarded, and the method always returns null.
   */
  private synchronized Object callJavaScriptMethodImpl(final String name,
      final Object[] args) {
    if (browser != null) {
      try {
        AccessController.doPrivileged(new PrivilegedAction() {
          public Object run() {
            try {
              return (browser.getClass().getMethod("call",
                  new Class[] {
                  String.class,
                  Object[].class}).invoke(browser, new Object[] {name, args}));
            }
            catch (Exception e) {
              e.printStackTrace();
            }
            return null;
          }
        });
      }
      catch (Throwable t) {
        System.err.println("Error executing LiveConnect method " + name +
                           ".");
        t.printStackTrace();
      }
    }
    else {
      System.err.println("LiveConnect not initialised so not calling " + name);
    }
    return null;
  }

  /**
   * Get the ticket URI supplied in the parameters, or null if none was supplied.
   *
   * @return URI
   */
  public URI getEmbeddedClientTicketURI() {
    return ticketUri;
  }

  public StatusBar getStatusBar() {
    return statusBar;
  }

  /**
   * Picks the earliest java.library.path entry that equals one of the listed Windows directories.
   * If the library file is missing there, it downloads it from the code base plus the
   * applicationPath parameter, then loads it. When no directory matches, only a message is
   * printed.
   */
  void configureRegistryDLL() {
    // Now use a bit of trickery to get the library in a place we can use it
    String libraryPaths = System.getProperty("java.library.path");
    StringTokenizer t = new StringTokenizer(libraryPaths, File.pathSeparator);
    Vector v = new Vector();
    v.addElement("c:\\program files\\internet explorer");
    v.addElement("c:\\windows\\system32");
    v.addElement("c:\\windows");
    v.addElement("c:\\winnt\\system32");
    v.addElement("c:\\winnt");
    v.addElement("c:\\win2000\\system32");
    v.addElement("c:\\win2000");
    // Search for a place we can install stuff to
    String preferred = null;
    // Library path order decides the choice, because the outer loop walks the path entries and the
    // first match stops both loops.
    while (preferred == null && t.hasMoreTokens()) {
      String path = t.nextToken();
      for (Enumeration e = v.elements(); preferred == null &&
           e.hasMoreElements(); ) {
        String pref = (String) e.nextElement();
        if (new File(path).equals(new File(pref))) {
          preferred = pref;
        }
      }
    }
    if (preferred == null) {
      System.err.println(
          "Could not find anywhere to place the registry DLL. Proxy detection will NOT work.");
    }
    else {
      File libraryDir = new File(preferred);
      System.out.println("Library path is " + libraryDir.getAbsolutePath());
      File libraryFile = new File(libraryDir, "jRegistryKey.dll");
      // An existing file is loaded as it is, without being downloaded again.
      if (!libraryFile.exists()) {
        try {
          URL u = new URL(getCodeBase().toExternalForm() +
                          getParameter("applicationPath") +
                          "/jRegistryKey.dll");
          // Download the DLL to the library path
          FileOutputStream fos = new FileOutputStream(
              new File(libraryDir, "jRegistryKey.dll"));
          try {
            System.out.println(
                "Registry DLL does not exist, downloading from " + u);
            InputStream in = u.openStream();
            try {
              byte[] buf = new byte[16384];
              int read;
              // Copies the download in chunks of up to 16384 bytes until the stream reports end of
              // data.
              while ( (read = in.read(buf)) > -1) {
                fos.write(buf, 0, read);
              }
            }
            finally {
              in.close();
            }
          }
          finally {
            fos.close();
          }
          System.out.println("Downloaded, loading");
          System.loadLibrary("jRegistryKey");

        }
        catch (Exception e) {
          System.err.println(
              "Failed to download registry DLL. Proxy detection will NOT work");
        }
      }
      else {
        System.out.println("Library already exists, loading");
        System.loadLibrary("jRegistryKey");
      }
    }

  }

}
