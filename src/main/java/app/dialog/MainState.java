package app.dialog;

/**
 * 首页状态，MainFragment 只创建它，不读写任何成员。
 */
public class MainState {
}
