/*
 * Converts text between simplified and traditional Chinese using two lookup maps built once, at
 * class load, from one pair table: S2T maps the first character of each pair to the second, and
 * T2S maps the second back to the first. Both sc2tc and tc2sc go through convert. It replaces each
 * char found in the chosen map and copies every other char as it is, so the output always has the
 * same length as the input.
 */
package kd.bos.print.core.ctrl.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between simplified and traditional Chinese character by character, over a table of
 * common characters with one-to-one forms. Characters outside the table are kept.
 */
public final class STConverter {
    /** Pairs of simplified and traditional forms. */
    private static final String PAIRS = "万萬 与與 专專 业業 丛叢 东東 丝絲 两兩 严嚴 丧喪 个個 丰豐 临臨 为為 丽麗 举舉"
            + " 么麼 义義 乌烏 乐樂 乔喬 习習 乡鄉 书書 买買 乱亂 争爭 亏虧 云雲 亚亞 产產 亩畝 亲親 亿億 仅僅 从從 仓倉"
            + " 仪儀 们們 价價 众眾 优優 会會 伞傘 伟偉 传傳 伤傷 伦倫 伪偽 体體 侠俠 侣侶 侦偵 侧側 侨僑 俭儉 债債 倾傾"
            + " 偿償 储儲 儿兒 党黨 兰蘭 关關 兴興 养養 兽獸 内內 冈岡 册冊 写寫 军軍 农農 冯馮 决決 况況 冻凍 净淨 凉涼"
            + " 减減 凑湊 凤鳳 凭憑 凯凱 击擊 刘劉 则則 刚剛 创創 删刪 别別 剂劑 剑劍 剧劇 劝勸 办辦 务務 动動 励勵 劲勁"
            + " 劳勞 势勢 勋勳 匀勻 区區 医醫 华華 协協 单單 卖賣 卢盧 卫衛 却卻 厂廠 厅廳 历歷 厉厲 压壓 厌厭 厕廁 县縣"
            + " 参參 双雙 变變 叙敘 叶葉 号號 叹嘆 吓嚇 吕呂 吗嗎 启啟 吴吳 员員 听聽 呜嗚 响響 哑啞 唤喚 嘱囑 团團 园園"
            + " 围圍 国國 图圖 圆圓 圣聖 场場 坏壞 块塊 坚堅 坛壇 坝壩 坟墳 坠墜 垄壟 垒壘 垦墾 执執 扩擴 扫掃 扬揚 扰擾"
            + " 抚撫 抢搶 护護 报報 担擔 拟擬 拢攏 拣揀 拥擁 拦攔 拨撥 择擇 挂掛 挤擠 挥揮 捞撈 损損 捡撿 换換 据據 掷擲"
            + " 揽攬 携攜 摄攝 摆擺 摇搖 撑撐 数數 敌敵 斋齋 断斷 无無 旧舊 时時 旷曠 昼晝 显顯 晋晉 晒曬 晓曉 暂暫 术術"
            + " 机機 杀殺 杂雜 权權 条條 来來 杨楊 极極 构構 枪槍 柜櫃 标標 栈棧 栋棟 树樹 样樣 桥橋 检檢 楼樓 横橫 欢歡"
            + " 欧歐 残殘 毁毀 毕畢 气氣 汇匯 汉漢 汤湯 沟溝 没沒 沪滬 泪淚 泽澤 洁潔 浅淺 测測 济濟 浓濃 涂塗 润潤 涨漲"
            + " 渊淵 渐漸 温溫 湾灣 湿濕 满滿 滚滾 滞滯 灭滅 灯燈 灵靈 灾災 炉爐 点點 炼煉 烟煙 烦煩 烧燒 热熱 爱愛 爷爺"
            + " 牵牽 犹猶 狮獅 独獨 狭狹 猎獵 献獻 环環 现現 电電 画畫 畅暢 疗療 疯瘋 监監 盖蓋 盘盤 码碼 础礎 硕碩 确確"
            + " 礼禮 祸禍 离離 种種 积積 称稱 税稅 稳穩 穷窮 窃竊 竞競 笔筆 笼籠 筑築 简簡 类類 粮糧 紧緊 纠糾 红紅 约約"
            + " 级級 纪紀 纯純 纲綱 纳納 纸紙 纹紋 线線 练練 组組 细細 织織 终終 经經 结結 绕繞 绘繪 给給 络絡 统統 继繼"
            + " 绩績 续續 维維 综綜 绿綠 编編 缘緣 缩縮 网網 罗羅 罚罰 职職 联聯 肃肅 胜勝 脑腦 脚腳 脸臉 舰艦 艺藝 节節"
            + " 芦蘆 苏蘇 范範 荣榮 药藥 获獲 营營 萨薩 蓝藍 虑慮 虚虛 虽雖 补補 装裝 见見 观觀 规規 视視 览覽 觉覺 计計"
            + " 订訂 认認 讨討 让讓 训訓 议議 记記 讲講 许許 论論 设設 访訪 证證 评評 识識 诉訴 词詞 译譯 试試 诗詩 话話"
            + " 询詢 该該 详詳 语語 误誤 说說 请請 读讀 课課 调調 谈談 谢謝 贝貝 负負 贡貢 财財 责責 货貨 质質 购購 贯貫"
            + " 费費 资資 赏賞 赔賠 赖賴 赛賽 赠贈 赵趙 车車 转轉 轮輪 软軟 轻輕 载載 较較 辅輔 辆輛 输輸 辑輯 边邊 达達"
            + " 过過 运運 还還 这這 进進 远遠 违違 连連 迟遲 适適 选選 递遞 邮郵 邻鄰 郑鄭 酱醬 释釋 针針 钟鐘 钢鋼 钱錢"
            + " 铁鐵 银銀 铺鋪 链鏈 销銷 锁鎖 错錯 锦錦 键鍵 镇鎮 长長 门門 闭閉 问問 间間 闻聞 阅閱 队隊 阳陽 阴陰 阵陣"
            + " 际際 陆陸 陈陳 险險 随隨 隐隱 难難 雾霧 静靜 韦韋 页頁 项項 顺順 须須 顾顧 预預 领領 频頻 题題 额額 风風"
            + " 飞飛 饭飯 饮飲 馆館 马馬 驱驅 验驗 鱼魚 鸟鳥 鸡雞 龙龍 齐齊 齿齒 币幣 账賬 审審 宝寶 实實 宁寧 对對 寻尋"
            + " 导導 寿壽 将將 尔爾 尘塵 尝嘗 层層 属屬 岁歲 岛島 岭嶺 帅帥 师師 帐帳 带帶 帮幫 广廣 库庫 应應 庙廟 废廢"
            + " 开開 异異 弃棄 张張 弹彈 强強 归歸 当當 录錄 彻徹 径徑 忆憶 忧憂 怀懷 态態 总總 恋戀 恶惡 恳懇 悦悅 惊驚"
            + " 惧懼 惯慣 愤憤 愿願 懒懶 戏戲 战戰 户戶 发發 后後 复復 签簽 处處 备備 头頭 夺奪 奋奮"
            + " 奖獎 妇婦 妈媽 学學 宪憲 宫宮 宽寬 宾賓";
    /**
     * Keys and values are single chars, so convert looks up each UTF-16 unit on its own and never
     * matches a sequence of units.
     */
    private static final Map<Character, Character> S2T = new HashMap<Character, Character>();
    /**
     * Built from the same pairs with the sides swapped; if one character appeared in two pairs,
     * the later pair would overwrite the earlier entry in that map.
     */
    private static final Map<Character, Character> T2S = new HashMap<Character, Character>();

    static {
        // Splitting on a single space only works if every token is exactly two chars. A doubled
        // space inside the table gives an empty token, and charAt(0) then throws during class
        // initialization. A longer token has its extra chars ignored.
        for (String pair : PAIRS.split(" ")) {
            S2T.put(pair.charAt(0), pair.charAt(1));
            T2S.put(pair.charAt(1), pair.charAt(0));
        }
    }

    private STConverter() {
    }

    /** Simplified to traditional. */
    public static String sc2tc(String text) {
        return convert(text, S2T);
    }

    /** Traditional to simplified. */
    public static String tc2sc(String text) {
        return convert(text, T2S);
    }

    /**
     * A null text returns null. For "国a", 国 is a key of S2T and becomes 國, while 'a' is not a key
     * and is copied, giving "國a".
     */
    private static String convert(String text, Map<Character, Character> map) {
        if (text == null) {
            return null;
        }
        // The capacity equals the input length because each input char produces exactly one output
        // char.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            Character c = map.get(text.charAt(i));
            sb.append(c == null ? text.charAt(i) : c.charValue());
        }
        return sb.toString();
    }
}
