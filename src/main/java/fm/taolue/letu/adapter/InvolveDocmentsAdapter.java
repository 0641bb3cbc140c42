/*
 * Supplies a list view with a numbered list of claim documents to submit, picked once at
 * construction from the static selections held on AccidentType. The constructor picks one of four
 * fixed string arrays from dutyType, accoutType and casualtyType, and getCount and getView then
 * read only that picked array. Row views are reused through a ViewHolder kept in each row's tag.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;

public class InvolveDocmentsAdapter extends BaseAdapter {

	private String[] documentsPropertyOnly = new String[] {
			"被保险人出具的保险索赔申请书和转账支付授权书、被保险人有效身份证明",
			"审验合格有效的驾驶证正、副证；行驶证正、副证；保险单复印件",
			"交通管理部门出具的事故认定书、协议书、调解书、人民法院出具的有关法律文书或赔偿协议书",
			"车损或者物损发票、定损报告、事故或损失照片、施救费发票", "与确认保险事故的性质、原因、损失程度等有关的其他证明材料" };

	private String[] documentsMedical = new String[] {
			"被保险人出具的保险索赔申请书和转账支付授权书、被保险人有效身份证明",
			"审验合格有效的驾驶证正、副证；行驶证正、副证；保险单复印件",
			"交通管理部门出具的事故认定书、协议书、调解书、人民法院出具的有关法律文书或赔偿协议书",
			"交通管理部门出具的抢救费垫/支付通知书",
			"有效的经济赔偿凭证",
			"有效的医疗费票据、鉴定费发票",
			"参加事故处理人员的住宿费发票、交通费发票",
			"门诊病历住院疾病诊断证明书、出院小结、病休假证明、伤残鉴定书、医疗费用清单",
			"死亡证明：户口注销证明/医学死亡证明",
			"医疗机构护理证明、收据",
			"医疗机构建议安装残疾辅助器具的医疗证明、伤残辅助器具配置机构证明",
			"受害人有效身份证明、户籍证明、被抚养人户口簿复印件、未达到抚养年龄而属于抚养对象的需要提供被抚养人丧失劳动能力的县级以上医疗诊断证明及劳动保障部门出具的劳动能力丧失程度鉴定报告或者在校读书证明、家庭关系调查表",
			"有固定收入误工者的工资清单、因误工而减少实际收入的有效证明、无固定收入误工者的有效职业证明（如营业执照、上岗证）、完税证明（收入超过个人所得税起征点需提交）",
			"与确认保险事故的性质、原因、损失程度等有关的其他证明材料" };

	private String[] documentsPropertyMedical = new String[] {
			"被保险人出具的保险索赔申请书和转账支付授权书、被保险人有效身份证明",
			"审验合格有效的驾驶证正、副证；行驶证正、副证；保险单复印件",
			"交通管理部门出具的事故认定书、协议书、调解书、人民法院出具的有关法律文书或赔偿协议书",
			"交通管理部门出具的抢救费垫/支付通知书", "有效的经济赔偿凭证", "车损或者物损发票、定损报告、事故或损失照片、施救费发票",
			"有效的医疗费票据、鉴定费发票", "参加事故处理人员的住宿费发票、交通费发票",
			"门诊病历住院疾病诊断证明书、出院小结、病休假证明、伤残鉴定书、医疗费用清单", "死亡证明：户口注销证明/医学死亡证明",
			"医疗机构护理证明、收据", "医疗机构建议安装残疾辅助器具的医疗证明、伤残辅助器具配置机构证明",
			"受害人有效身份证明、户籍证明、被抚养人户口簿复印件、未达到抚养年龄而属于抚养对象的需要提供被抚养人丧失劳动能力的县级以上医疗诊断证明及劳动保障部门出具的劳动能力丧失程度鉴定报告或者在校读书证明、家庭关系调查表",
			"有固定收入误工者的工资清单、因误工而减少实际收入的有效证明、无固定收入误工者的有效职业证明（如营业执照、上岗证）、完税证明（收入超过个人所得税起征点需提交）",
			"与确认保险事故的性质、原因、损失程度等有关的其他证明材料" };

	private String[] documentsCasualty = new String[] {
			"被保险人出具的保险索赔申请书和转账支付授权书、被保险人有效身份证明",
			"审验合格有效的驾驶证正、副证；行驶证正、副证；保险单复印件",
			"交通管理部门出具的事故认定书、协议书、调解书、人民法院出具的有关法律文书或赔偿协议书",
			"有效的经济赔偿凭证", "车损或者物损发票、定损报告、事故或损失照片、施救费发票",
			"与确认保险事故的性质、原因、损失程度等有关的其他证明材料" };

	/**
	 * Refers to one of the four arrays above, or stays null when the constructor picks none.
	 */
	private String[] documents;

	public InvolveDocmentsAdapter() {
		// 根据所选的车险类型和事故类型确定要提供的单证
		if (AccidentType.dutyType == 0) {
			if (AccidentType.accoutType == 0) {
				if (AccidentType.casualtyType == 0) {
					documents = documentsMedical;
				} else {
					documents = documentsCasualty;
				}

			} else {
				if (AccidentType.casualtyType == 0) {
					documents = documentsPropertyMedical;
				} else {
					documents = documentsPropertyOnly;
				}
			}
		}
	}

	@Override
	public int getCount() {
		// The null check covers the case where no list was picked, so the view asks for no rows at
		// all.
		return (null == documents ? 0 : documents.length);
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {

		// A null view means no row can be reused, so a new one is inflated and gets a ViewHolder.
		// The ViewHolder constructor sets itself as the tag, so the cast below works for both new
		// and reused rows.
		if (null == view) {
			Context context = viewGroup.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.involve_docments_item, null);
			new ViewHolder(view);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		// The index is zero-based, so the first row shows "1". The empty-string concatenation
		// turns the int into text, because setText with a bare int would be read as a resource id.
		holder.num.setText(index + 1 + "");
		holder.tv.setText(documents[index]);
		return view;
	}

	static class ViewHolder {
		TextView num;
		TextView tv;

		public ViewHolder(View v) {
			num = (TextView) v.findViewById(R.id.num);
			tv = (TextView) v.findViewById(R.id.tv);
			// Storing the holder as the tag is what getView relies on to skip findViewById for
			// reused rows.
			v.setTag(this);
		}
	}
}
